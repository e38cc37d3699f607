// Stand-in for the NoHttp library (not the real one): what every request has (URL, method, headers,
// parameters, timeouts, retry count, cancel) and the HTTP exchange itself, done with
// java.net.HttpURLConnection through the JVM's default proxy selection. GET sends the parameters in
// the query string; POST sends them as an url-encoded form, or as multipart/form-data when a
// FileBinary was added. Cookies come from and go to the configured DBCookieStore.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public abstract class BasicRequest {
    private final String mUrl;
    private final RequestMethod mMethod;
    private final Map<String, List<String>> mHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** name, then a String or a FileBinary, in the order added. */
    private final List<Object[]> mParams = new ArrayList<>();
    private int mConnectTimeout = -1;
    private int mReadTimeout = -1;
    private int mRetryCount;
    private volatile boolean mCanceled;

    protected BasicRequest(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method;
    }

    public String getUrl() {
        return mUrl;
    }

    public void add(String key, String value) {
        mParams.add(new Object[]{key, value == null ? "" : value});
    }

    public void add(String key, FileBinary binary) {
        mParams.add(new Object[]{key, binary});
    }

    public void setHeader(String key, String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        mHeaders.put(key, values);
    }

    public void addHeader(String key, String value) {
        if (!mHeaders.containsKey(key)) {
            mHeaders.put(key, new ArrayList<String>());
        }
        mHeaders.get(key).add(value);
    }

    /** Connect timeout in ms; without it the one from NoHttp.initialize applies. */
    public void setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    /** Read timeout in ms; without it the one from NoHttp.initialize applies. */
    public void setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }

    /** How many more times the exchange is tried after a network error (default 0). */
    public void setRetryCount(int retryCount) {
        mRetryCount = retryCount;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** True when an added FileBinary was canceled: trying again would be useless. */
    public boolean isUploadCanceled() {
        for (Object[] param : mParams) {
            if (param[1] instanceof FileBinary && ((FileBinary) param[1]).isCanceled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the request (on the calling thread) and waits for the status line; the caller reads the
     * body and disconnects.
     */
    public HttpURLConnection connect() throws IOException {
        if (mCanceled) {
            throw new IOException("Request canceled: " + mUrl);
        }
        InitializationConfig config = NoHttp.config();
        boolean post = mMethod == RequestMethod.POST;
        String target = mUrl;
        if (!post) {
            String query = formBody();
            if (!query.isEmpty()) {
                char last = target.charAt(target.length() - 1);
                target += (target.indexOf('?') < 0 ? "?" : last == '?' || last == '&' ? "" : "&") + query;
            }
        }
        URL url = new URL(target);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(mMethod.name());
        connection.setConnectTimeout(mConnectTimeout >= 0 ? mConnectTimeout : config.connectTimeout);
        connection.setReadTimeout(mReadTimeout >= 0 ? mReadTimeout : config.readTimeout);
        // This stub never caches or revalidates answers, unlike NoHttp, whose default cache mode
        // keeps answers in the configured cache store and follows the HTTP cache headers.
        connection.setUseCaches(false);
        String cookie = null;
        for (Map.Entry<String, List<String>> header : mHeaders.entrySet()) {
            for (String value : header.getValue()) {
                if ("Cookie".equalsIgnoreCase(header.getKey())) {
                    cookie = cookie == null ? value : cookie + "; " + value;
                } else {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
        }
        DBCookieStore store = config.cookieStore;
        CookieHandler cookies = store == null ? null : store.getHandler();
        URI uri;
        try {
            uri = url.toURI();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        if (cookies != null) {
            for (Map.Entry<String, List<String>> entry : cookies.get(uri, connection.getRequestProperties()).entrySet()) {
                if ("Cookie".equalsIgnoreCase(entry.getKey())) {
                    for (String value : entry.getValue()) {
                        cookie = cookie == null ? value : cookie + "; " + value;
                    }
                }
            }
        }
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (post) {
            connection.setDoOutput(true);
            if (hasFile()) {
                writeMultipart(connection);
            } else {
                byte[] body = formBody().getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
        }
        connection.getResponseCode();
        if (cookies != null) {
            cookies.put(uri, connection.getHeaderFields());
        }
        return connection;
    }

    private boolean hasFile() {
        for (Object[] param : mParams) {
            if (param[1] instanceof FileBinary) {
                return true;
            }
        }
        return false;
    }

    private String formBody() throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Object[] param : mParams) {
            if (param[1] instanceof String) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode((String) param[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode((String) param[1], "UTF-8"));
            }
        }
        return builder.toString();
    }

    private void writeMultipart(HttpURLConnection connection) throws IOException {
        String boundary = "NoHttpStandIn" + UUID.randomUUID().toString().replace("-", "");
        // Pieces of the body: byte[] or FileBinary, so the length is known before sending and the
        // file is streamed (fixed-length mode), which makes the upload progress real.
        List<Object> pieces = new ArrayList<>();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (Object[] param : mParams) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(param[0]).append('"');
            if (param[1] instanceof FileBinary) {
                FileBinary binary = (FileBinary) param[1];
                String name = binary.getFile().getName();
                String type = URLConnection.guessContentTypeFromName(name);
                head.append("; filename=\"").append(name).append("\"\r\nContent-Type: ")
                        .append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
                text.write(head.toString().getBytes(StandardCharsets.UTF_8));
                pieces.add(text.toByteArray());
                text.reset();
                pieces.add(binary);
                text.write("\r\n".getBytes(StandardCharsets.UTF_8));
            } else {
                head.append("\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n").append(param[1]).append("\r\n");
                text.write(head.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        text.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        pieces.add(text.toByteArray());
        long length = 0;
        for (Object piece : pieces) {
            length += piece instanceof byte[] ? ((byte[]) piece).length : ((FileBinary) piece).getFile().length();
        }
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setFixedLengthStreamingMode(length);
        try (OutputStream out = connection.getOutputStream()) {
            for (Object piece : pieces) {
                if (piece instanceof byte[]) {
                    out.write((byte[]) piece);
                } else {
                    ((FileBinary) piece).writeTo(out);
                }
            }
        }
    }
}
