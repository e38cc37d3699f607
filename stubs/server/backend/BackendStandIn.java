// Stand-in for the app's backend servers, which can't be had here (see the class comment below).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the app's backend servers, which can't be had here.
 *
 * The app keeps its fixed hosts (www.school-platform.example, www.platform.example, www.vendor.example,
 * www.cloudclass.example, image.vendor.example, www.update-server.example, bucket.obs.example, ...).
 * The JVM runs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18765, so every request arrives here
 * as a proxy request (absolute-form target) and is served by path, whatever the host. https requests
 * go to -Dhttps.proxyPort (18766): that port answers CONNECT and relays the tunnel to a TLS side with
 * the same routes, whose certificate (for the app's fixed hosts) is in the JVM's trust store file
 * -Djavax.net.ssl.trustStore (made by the build with keytool).
 *
 * All state is in memory: accounts, SMS codes (logged instead of sent), password-reset sessions, the
 * MAC per person, iComet messages (long poll), published versions with their APK bytes and MD5,
 * avatars, uploads and WeChat orders. Parameters come from the query string, a url-encoded form body
 * or a multipart body. Start it with {@link #start()} (tests) or main (by hand).
 */
public final class BackendStandIn {

    /** Province code by the phone's 4th digit (GB/T 2260 two-digit codes). */
    private static final String[] PROVINCES = {"11", "12", "31", "32", "33", "44", "51", "35", "42", "61"};
    private static final Pattern TEL = Pattern.compile("1[3-9]\\d{9}");
    private static final String OSS_KEY_ID = "STANDIN-AK", OSS_SECRET = "stand-in-secret";
    private static final String WX_APP_ID = "YOUR_WX_APP_ID", WX_PARTNER = "1230000001", WX_KEY = "stand-in-wx-key";

    private static BackendStandIn running;

    static final class Account {
        int personId, identity, classId;
        String loginName, pwd, tel, name, token, className;
        boolean related;
    }

    static final class Reset {
        final Account account;
        String code;
        long sentAt;
        boolean verified;
        Reset(Account a) { account = a; }
    }

    static final class Version {
        String pkg, version, name, md5Override;
        byte[] apk;
    }

    static final class Req {
        String method, scheme, host, path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        Headers headers;
        String get(String k) { return p.get(k); }
        int num(String k) { try { return Integer.parseInt(p.get(k).trim()); } catch (Exception e) { return -1; } }
    }

    static final class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, Function<Req, Reply>> routes = new HashMap<>();
    private final int port, tlsProxyPort;
    private volatile long holdMillis = 20_000;

    private final Map<String, String> schemes = new java.util.concurrent.ConcurrentHashMap<>();

    // All state below is guarded by "this", except the iComet channels (each guarded by its own list).
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private int nextPersonId = 1001;
    private final Map<String, String> regCodes = new HashMap<>(), lastCodes = new HashMap<>();
    private final Set<String> verifiedTels = new HashSet<>();
    private final Map<String, Reset> resets = new HashMap<>();
    private final Map<Integer, String> macs = new HashMap<>();
    private final Map<String, List<String>> channels = new HashMap<>();
    private final Map<String, Version> versions = new LinkedHashMap<>();
    private final Map<String, byte[]> apkFiles = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Set<String> policies = new HashSet<>();
    private final Map<String, String> orders = new LinkedHashMap<>(), qrLogins = new HashMap<>();

    private BackendStandIn(int port, int tlsProxyPort) {
        this.port = port;
        this.tlsProxyPort = tlsProxyPort;
        addAccount("teacher01", "123456", "13800000001", 5, "张老师", 101, "高一(1)班"); // 1001, province 11
        addAccount("student01", "123456", "13950000002", 6, "李同学", 102, "高一(2)班"); // 1002, province 44
        addAccount("nophone01", "123456", null, 6, "王同学", 102, "高一(2)班");          // 1003, no phone
        nextPersonId = 2001;
        publishVersion("com.cyvivo.msyk", "1.0.1", "云课堂");
        publishVersion("com.cyvivo.reader", "2.3.0", "阅读");
        routes();
    }

    /** Starts the server once (per class loader) and returns the running instance. */
    public static synchronized BackendStandIn start() {
        if (running == null) {
            BackendStandIn s = new BackendStandIn(Integer.getInteger("http.proxyPort", 18765), Integer.getInteger("https.proxyPort", 18766));
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), s.port), 64);
                HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 64);
                tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
                ExecutorService pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                });
                for (HttpServer each : new HttpServer[]{server, tls}) {
                    each.createContext("/", s::handle);
                    each.setExecutor(pool);
                    // HttpServer's dispatcher thread inherits daemon status from the thread that starts it.
                    Thread starter = new Thread(each::start, "backend-stand-in-start");
                    starter.setDaemon(true);
                    starter.start();
                    starter.join();
                }
                ServerSocket proxy = new ServerSocket(s.tlsProxyPort, 64, InetAddress.getLoopbackAddress());
                pool.execute(() -> connectProxy(proxy, tls.getAddress().getPort(), pool));
            } catch (IOException | GeneralSecurityException | InterruptedException e) {
                throw new IllegalStateException("backend stand-in cannot listen on 127.0.0.1:" + s.port + " and " + s.tlsProxyPort, e);
            }
            System.out.println("[backend] stand-in listening on 127.0.0.1:" + s.port + " (http) and " + s.tlsProxyPort + " (https CONNECT)");
            running = s;
        }
        return running;
    }

    /** The TLS side's key: the one entry of the trust store file the build made with keytool. */
    private static SSLContext tlsContext() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stand-in").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stand-in.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** The https proxy: reads a CONNECT request head, answers 200 and relays the tunnel to the TLS side. */
    private static void connectProxy(ServerSocket proxy, int tlsPort, ExecutorService pool) {
        while (true) {
            Socket client;
            try {
                client = proxy.accept();
            } catch (IOException e) {
                return;
            }
            pool.execute(() -> {
                try (Socket c = client; Socket tls = new Socket(InetAddress.getLoopbackAddress(), tlsPort)) {
                    InputStream in = c.getInputStream();
                    for (int seen = 0, b; seen < 4; ) { // up to the blank line: \r\n\r\n
                        if ((b = in.read()) < 0) return;
                        seen = b == (seen % 2 == 0 ? '\r' : '\n') ? seen + 1 : b == '\r' ? 1 : 0;
                    }
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    pool.execute(() -> relay(in, tls));
                    relay(tls.getInputStream(), c);
                } catch (IOException ignored) {
                    // the tunnel ends when either side closes
                }
            });
        }
    }

    private static void relay(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other direction closes the sockets
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- test-facing methods

    public int port() { return port; }

    /** The last SMS code sent to this phone (register or password reset), or null. */
    public synchronized String lastCode(String phone) { return lastCodes.get(phone); }

    /** Adds an account; returns its person_id. */
    public synchronized int addAccount(String loginName, String pwd, String tel, int identity, String name,
                                       int classId, String className) {
        Account a = new Account();
        a.personId = nextPersonId++;
        a.loginName = loginName; a.pwd = pwd; a.tel = tel; a.identity = identity; a.name = name;
        a.classId = classId; a.className = className;
        accounts.put(a.personId, a);
        return a.personId;
    }

    /** The MAC another device wrote for this person (a different one kicks the app out). */
    public synchronized void setMac(int personId, String mac) { macs.put(personId, mac); }

    public synchronized String mac(int personId) { return macs.get(personId); }

    /** Posts an iComet message on a channel (the person_id); returns its sequence number (from 1). */
    public int post(String channel, String content) {
        List<String> list = channel(channel);
        synchronized (list) {
            list.add(content);
            list.notifyAll();
            return list.size();
        }
    }

    public int post(int personId, String content) { return post(String.valueOf(personId), content); }

    /** How long an iComet poll is held before the empty (204) answer. */
    public void holdMillis(long millis) { holdMillis = millis; }

    /** Publishes a version of a package with fresh APK bytes; a version ending "_f" is a forced update. */
    public synchronized void publishVersion(String pkg, String version, String apkName) {
        Version v = new Version();
        v.pkg = pkg; v.version = version; v.name = apkName;
        v.apk = new byte[48 * 1024];
        new Random((pkg + version).hashCode()).nextBytes(v.apk);
        System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, v.apk, 0, 4);
        versions.put(pkg, v);
        apkFiles.put(apkPath(v), v.apk);
    }

    /** Answers this md5_val for the package instead of the real one (null: the real MD5 again). */
    public synchronized void setVersionMd5(String pkg, String md5) { versions.get(pkg).md5Override = md5; }

    public synchronized void clearVersions() { versions.clear(); }

    /** The real MD5 (lower-case hex) of the package's published APK. */
    public synchronized String apkMd5(String pkg) { return md5(versions.get(pkg).apk); }

    /** A stored upload by its key (or file name when no key was sent), or null. */
    public synchronized byte[] upload(String key) { return uploads.get(key); }

    public synchronized List<String> uploadKeys() { return new ArrayList<>(uploads.keySet()); }

    /** The scheme ("http" or "https") that last carried a request for this path, or null. */
    public String schemeOf(String path) { return schemes.get(path); }

    // ---------------------------------------------------------------- routes

    private void routes() {
        // accounts and the login chain
        routes.put("/peldetro_yy/login/doLogin", this::login);
        routes.put("/peldetro_yy/sysregist/setRegistUserRelation", r -> {
            Account a = person(r);
            if (a == null) return json("success", false, "info", "用户不存在");
            a.related = true;
            return json("success", true, "info", "关联成功");
        });
        routes.put("/peldetro_yy/userinfo/getUserInfo", r -> {
            Account a = person(r);
            if (a == null) return json("success", false, "info", "用户不存在");
            return json("success", true, "class_name", a.className, "class_id", a.classId,
                    "person_name", a.name, "identity_id", a.identity);
        });
        routes.put("/peldetro_yy/qqlogin/DeleteUUid", r -> json("success", person(r) != null));
        routes.put("/peldetro_yy/charge/getTelNumHome", r -> {
            String tel = r.get("tel");
            if (tel == null || !TEL.matcher(tel).matches()) return json("success", false, "info", "手机号格式不正确", "province", "");
            return json("success", true, "tel", tel, "province", PROVINCES[tel.charAt(3) - '0']);
        });
        // register
        routes.put("/peldetro_yy/admin/new_base/getTelIsExist", r -> {
            String problem = telProblem(r.get("tel"));
            return problem != null ? json("success", false, "info", problem) : json("success", true, "info", "该手机号可以注册");
        });
        routes.put("/peldetro_yy/sysregist/sendSMSForRegTemp", r -> {
            String tel = r.get("tel"), problem = telProblem(tel);
            if (problem != null) return json("success", false, "info", problem);
            regCodes.put(tel, sms(tel, "register"));
            verifiedTels.remove(tel);
            return json("success", true, "info", "验证码已发送至" + tel.substring(0, 3) + "****" + tel.substring(7));
        });
        routes.put("/peldetro_yy/userinfo/valideVodeForTel", r -> {
            String tel = r.get("tel"), code = regCodes.get(tel);
            if (code == null || !code.equals(r.get("vcode"))) return json("success", false, "info", "验证码错误");
            regCodes.remove(tel);
            verifiedTels.add(tel);
            return json("success", true, "info", "验证成功");
        });
        routes.put("/peldetro_yy/sysregist/register", r -> {
            String tel = r.get("tel"), pwd = r.get("pwd");
            int identity = r.num("identity_id");
            if (!verifiedTels.contains(tel)) return json("success", false, "info", "手机号未验证");
            if (byUser(tel) != null) return json("success", false, "info", "该手机号已被注册");
            if (pwd == null || pwd.isEmpty() || identity <= 0) return json("success", false, "info", "参数错误");
            verifiedTels.remove(tel);
            int id = addAccount(tel, pwd, tel, identity, "用户" + tel.substring(7), 0, "");
            return json("success", true, "info", "注册成功", "person_id", id, "login_name", tel);
        });
        // forgot password
        String rePwd = "/app_yy/admin/new_base/rePwd/";
        routes.put(rePwd + "getTelMailByLoginName", r -> {
            Account a = byUser(r.get("login_name"));
            if (a == null) return json("success", false, "info", "该用户不存在");
            if (a.tel == null || a.tel.isEmpty()) return json("success", false, "info", "该用户未设置手机号或邮箱");
            String flag = hex(16);
            resets.put(flag, new Reset(a));
            return json("success", true, "flag", flag, "tel", a.tel.substring(0, 3) + "****" + a.tel.substring(7));
        });
        routes.put(rePwd + "getVCodeStatus", r -> {
            Reset s = resets.get(r.get("flag"));
            if (s == null) return json("success", false, "info", "请求已失效");
            if (System.currentTimeMillis() - s.sentAt < 60_000) return json("success", false, "info", "验证码已发送，请稍后再试");
            return json("success", true);
        });
        routes.put(rePwd + "sendSmsVerificationCode", r -> {
            Reset s = resets.get(r.get("flag"));
            if (s == null) return json("success", false, "info", "请求已失效");
            s.code = sms(s.account.tel, "reset password");
            s.sentAt = System.currentTimeMillis();
            s.verified = false;
            return json("success", true, "flag", r.get("flag"), "info", "验证码已发送");
        });
        routes.put(rePwd + "verificationVCode", r -> {
            Reset s = resets.get(r.get("flag"));
            if (s == null || s.code == null || !s.code.equals(r.get("vcode"))) return json("success", false, "info", "验证码错误");
            s.verified = true;
            s.code = null;
            return json("success", true, "flag", r.get("flag"));
        });
        routes.put(rePwd + "setNewPassWord", r -> {
            Reset s = resets.get(r.get("flag"));
            String pwd = r.get("pwd");
            if (s == null || !s.verified) return json("success", false, "info", "请先验证手机号");
            if (pwd == null || pwd.isEmpty()) return json("success", false, "info", "密码不能为空");
            s.account.pwd = pwd;
            resets.remove(r.get("flag"));
            return json("success", true, "info", "密码修改成功");
        });
        // avatar
        routes.put("/peldetro_yy/space/common/getAvatar", r -> {
            Account a = person(r);
            if (a == null) return json("success", false, "info", "用户不存在");
            String id = md5(("avatar" + a.personId).getBytes(StandardCharsets.UTF_8)).substring(0, 16) + ".png";
            avatars.computeIfAbsent(id, k -> png(a.personId));
            return json("success", true, "avatar_file_id", id);
        });
        // single login
        routes.put("/peldetro_yy/new_base/redisCheckLogin", r -> {
            if (r.num("person_id") < 0 || r.get("mac") == null) return json("success", false, "info", "参数错误");
            macs.put(r.num("person_id"), r.get("mac"));
            return json("success", true);
        });
        routes.put("/peldetro_yy/new_base/redisReturnMac", r -> json("success", true, "Mac", macs.getOrDefault(r.num("person_id"), "")));
        routes.put("/peldetro_yy/new_base/qrCodeLogin", this::qrLogin);
        // update
        routes.put("/peldetro_yy/xx/dzsb/getRecommendationV2", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Version v : versions.values()) {
                list.add(map("apk_package_name", v.pkg, "apk_verson", v.version, "apk_name", v.name,
                        "down_path", r.scheme + "://" + r.host + apkPath(v), "md5_val", v.md5Override != null ? v.md5Override : md5(v.apk)));
            }
            return json("success", true, "total", list.size(), "apk_list", list);
        });
        // uploads to the cloud bucket
        routes.put("/peldetro_yy/ypt/uploadres/getSignatureInfo", r -> {
            String policy = Base64.getEncoder().encodeToString(gson.toJson(map("expiration",
                    new java.util.Date(System.currentTimeMillis() + 3_600_000).toInstant().toString(),
                    "nonce", hex(8))).getBytes(StandardCharsets.UTF_8));
            policies.add(policy);
            return json("ContentType", "application/octet-stream", "OSSAccessKeyId", OSS_KEY_ID,
                    "Signature", sign(policy), "policy", policy);
        });
        // The trailing slash matters: a proxied POST to a bare host has an empty path, which HttpServer cannot route.
        routes.put("/peldetro_yy/ybk/dsxt/getOssInfo", r -> json("success", true, "data", map("bucket_domain_url", "http://bucket.obs.example/")));
        // WeChat order
        routes.put("/app_yy/wxPay/wxjfApp", this::wxOrder);
    }

    private Reply route(Req r) {
        Function<Req, Reply> f = routes.get(r.path);
        if (f != null) return f.apply(r);
        if (r.path.startsWith("/down/Material/") || r.path.startsWith("/peldetro_yy/html/thumb/Material/")) {
            byte[] png = avatars.get(r.path.substring(r.path.lastIndexOf('/') + 1));
            return png != null ? new Reply(200, "image/png", png) : notFound(r);
        }
        if (apkFiles.containsKey(r.path)) return new Reply(200, "application/vnd.android.package-archive", apkFiles.get(r.path));
        if (r.path.startsWith("/peldetro_yy/pro_integration/") && r.path.endsWith(".html")) return page(r);
        boolean bucket = r.host != null && r.host.startsWith("bucket.");
        if ("POST".equals(r.method) && (bucket || r.path.startsWith("/upload"))) return store(r, bucket);
        return notFound(r);
    }

    // ---------------------------------------------------------------- handlers with more steps

    private Reply login(Req r) {
        String user = r.p.getOrDefault("user", r.get("login_name"));
        Account a = byUser(user);
        if (a == null) return json("success", false, "info", "账号不存在");
        if (!a.pwd.equals(r.get("pwd"))) return json("success", false, "info", "密码错误");
        a.token = hex(16);
        return json("success", true, "info", "登录成功", "person_id", a.personId, "identity", a.identity,
                "identity_id", a.identity, "login_name", a.loginName, "person_name", a.name, "tel", a.tel,
                "token", a.token, "sys_date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
    }

    private Reply qrLogin(Req r) {
        try {
            String text = new String(Base64.getMimeDecoder().decode(r.get("content")), StandardCharsets.UTF_8);
            @SuppressWarnings("unchecked") Map<String, Object> c = gson.fromJson(text, Map.class);
            Account a = byUser((String) c.get("user"));
            if (a == null || !a.pwd.equals(c.get("pwd"))) return json("success", false, "info", "账号或密码错误");
            qrLogins.put(r.get("cname"), a.loginName);
            return json("success", true, "info", "扫码登录成功");
        } catch (RuntimeException e) {
            return json("success", false, "info", "参数错误");
        }
    }

    private Reply wxOrder(Req r) {
        Account a = person(r);
        String flag = r.get("req_flag"), topics = r.get("topic_ids");
        if (a == null || flag == null || topics == null || topics.isEmpty()) return json("success", false, "req_flag", flag, "info", "订单参数错误");
        Map<String, Object> m = map("appid", WX_APP_ID, "noncestr", hex(8), "package", "Sign=WXPay",
                "partnerid", WX_PARTNER, "prepayid", "wx" + System.currentTimeMillis() + hex(4),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder s = new StringBuilder();
        for (String k : new java.util.TreeSet<>(m.keySet())) s.append(k).append('=').append(m.get(k)).append('&');
        m.put("sign", md5(s.append("key=").append(WX_KEY).toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
        orders.put(flag, (String) m.get("prepayid"));
        return json("success", true, "req_flag", flag, "message", m);
    }

    private Reply store(Req r, boolean bucket) {
        byte[] file = r.files.get("file");
        if (file == null && !r.files.isEmpty()) file = r.files.values().iterator().next();
        if (file == null) return json("success", false, "info", "没有文件");
        // Only two things are checked here: that the policy was issued by getSignatureInfo, and
        // its HMAC-SHA1 signature. The expiration written into the policy is never read, so a form
        // with an old policy still uploads. A real OSS bucket refuses a POST whose policy has
        // expired.
        if (bucket && !(policies.contains(r.get("policy")) && sign(r.get("policy")).equals(r.get("Signature"))
                && OSS_KEY_ID.equals(r.get("AccessKeyId")))) {
            return new Reply(403, "text/plain; charset=utf-8", "signature does not match".getBytes(StandardCharsets.UTF_8));
        }
        String key = r.get("key") != null && !r.get("key").isEmpty() ? r.get("key") : r.fileNames.getOrDefault("file", "upload");
        uploads.put(key, file);
        return json("success", true, "key", key, "size", file.length, "url", "http://" + r.host + "/" + key);
    }

    private Reply page(Req r) {
        String id = esc(r.p.getOrDefault("page_id", ""));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + id + "</title></head><body><h2>云课堂</h2><p id=\"page_id\">page_id: " + id + "</p>"
                + "<p>" + esc(r.host + r.path) + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Long poll: seq 0 gives the latest message, seq n gives message n; held until it exists, else 204. */
    private Reply icomet(Req r) {
        List<String> list = channel(r.p.getOrDefault("cname", ""));
        int seq = Math.max(r.num("seq"), 0);
        long end = System.currentTimeMillis() + holdMillis;
        synchronized (list) {
            while (list.size() < Math.max(seq, 1)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return new Reply(204, "application/json", new byte[0]);
                try { list.wait(left); } catch (InterruptedException e) { return new Reply(204, "application/json", new byte[0]); }
            }
            int n = seq == 0 ? list.size() : seq;
            return json("seq", n, "content", list.get(n - 1), "cname", r.get("cname"));
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Req r = new Req();
        String target = ex.getRequestURI().toString();
        try {
            URI uri = ex.getRequestURI();
            r.method = ex.getRequestMethod();
            r.headers = ex.getRequestHeaders();
            r.scheme = ex instanceof HttpsExchange ? "https" : "http";
            r.host = uri.getHost() != null ? uri.getHost() : String.valueOf(r.headers.getFirst("Host")).replaceAll(":\\d+$", "");
            if (uri.getHost() == null) target = r.scheme + "://" + r.host + target;
            r.path = uri.getPath() == null ? "/" : uri.getPath();
            schemes.put(r.path, r.scheme);
            parseForm(uri.getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(r.headers.getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) parseMultipart(body, type, r);
            else if (body.length > 0 && !type.startsWith("application/json")) parseForm(new String(body, StandardCharsets.ISO_8859_1), r.p);
            if ("/icomet/sub".equals(r.path)) reply = icomet(r);
            else synchronized (this) { reply = route(r); }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + target.replaceAll("(pwd=)[^&]*", "$1***") + " -> " + reply.code);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private static void parseForm(String raw, Map<String, String> out) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static void parseMultipart(byte[] body, String contentType, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start), headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null && file != null) { r.files.put(name, data); r.fileNames.put(name, file); }
            else if (name != null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    private Account person(Req r) { return accounts.get(r.num("person_id")); }

    private Account byUser(String user) {
        if (user == null || user.isEmpty()) return null;
        for (Account a : accounts.values()) if (user.equals(a.loginName) || user.equals(a.tel)) return a;
        return null;
    }

    private String telProblem(String tel) {
        if (tel == null || !TEL.matcher(tel).matches()) return "手机号格式不正确";
        return byUser(tel) != null ? "该手机号已被注册" : null;
    }

    private String sms(String tel, String purpose) {
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        lastCodes.put(tel, code);
        System.out.println("[backend] SMS to " + tel + " (" + purpose + "): code " + code);
        return code;
    }

    private List<String> channel(String name) {
        synchronized (channels) { return channels.computeIfAbsent(name, k -> new ArrayList<>()); }
    }

    private static String apkPath(Version v) { return "/peldetro_yy/download/apk/" + v.pkg + "_" + v.version + ".apk"; }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return toHex(b);
    }

    private static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String md5(byte[] data) {
        try { return toHex(MessageDigest.getInstance("MD5").digest(data)); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(OSS_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(String.valueOf(policy).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** A small avatar: a disc in a colour derived from the person id. */
    private static byte[] png(int personId) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((personId * 0.137f) % 1f, 0.5f, 0.9f));
        g.fillOval(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Reply json(Object... kv) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(map(kv)).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound(Req r) {
        return new Reply(404, "text/plain; charset=utf-8", ("no such path on the backend stand-in: " + r.path).getBytes(StandardCharsets.UTF_8));
    }
}
