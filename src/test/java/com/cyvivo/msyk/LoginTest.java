/*
 * Tests IdealLoginActivity and LoginApi against BackendStandIn, from launch to the main screen. A
 * successful login runs a chain of further requests whose answers fill the user bean, which is
 * kept both in BaseApplication and in SharedUtils. The tests also cover empty fields, a wrong
 * password, an unreachable server, no network, a chain step answering success false, and
 * prefilling from the last account or a tel extra. They check the login history, the two links and
 * pressing back twice to quit. Proxy port properties are changed to steer requests and set back in
 * finally blocks.
 */
package com.cyvivo.msyk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cyvivo.msyk.login.ui.IdealLoginActivity;
import com.cyvivo.msyk.ui.activity.ContentActivity;
import com.cyvivo.msyk.ui.activity.ForgetPwdFirstActivity;
import com.cyvivo.msyk.ui.activity.RegisterFirstActivity;
import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.mod.LoginBean;
import com.peldetro.base.mod.UserBean;
import com.peldetro.base.utils.SharedUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import backend.BackendStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IdealLoginActivity + LoginApi against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Builds the login screen straight from an intent, skipping the launcher and its permission
     * request.
     */
    private static Activity loginScreen(Intent intent) {
        return Robolectric.buildActivity(IdealLoginActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields, taps login and waits up to 30 s for the expected toast. waitToast reports
     * the last toast seen if the expected one never comes.
     */
    private static void login(Activity screen, String user, String pwd, String toast) {
        AccountSteps.type(screen, R.id.login_user_auto, user);
        AccountSteps.type(screen, R.id.login_pwd_auto, pwd);
        AccountSteps.tap(screen, R.id.login_button, toast);
    }

    @Test
    public void rightAccountRunsTheChainIsKeptAndOpensMainScreen() throws Exception {
        BackendStandIn server = AppRun.server();
        String phone = AccountSteps.freshPhone(0); // province 11: free VIP
        server.addAccount("t" + phone, "123456", phone, 5, "赵老师", 31, "初二(3)班");
        // The full start: launch, allow the permissions, then take the next screen the app opens
        // as the login screen.
        Activity welcome = AppRun.launch();
        AppRun.answerPermissions(welcome, true);
        Activity screen = AppRun.next();
        AccountSteps.type(screen, R.id.login_user_auto, "t" + phone);
        AccountSteps.type(screen, R.id.login_pwd_auto, "123456");
        screen.findViewById(R.id.login_button).performClick();
        AccountSteps.tap(screen, R.id.login_button, "登录成功"); // two quick taps, one login
        AccountSteps.assertOpens(ContentActivity.class);
        // Lets a further second of looper and real time pass. A second login from the double tap
        // would have shown by then as another toast or another started screen.
        long settled = System.currentTimeMillis() + 1000;
        AppRun.until(() -> System.currentTimeMillis() > settled);
        assertEquals(1, ShadowToast.shownToastCount());
        AccountSteps.assertNothingStarted();
        assertTrue(screen.isFinishing());
        // Both the in-memory user and the saved one must carry every field, each filled by the
        // request named beside it.
        for (UserBean user : new UserBean[]{BaseApplication.getInstance().getUserBean(), SharedUtils.getUserFromShared()}) {
            assertEquals("赵老师", user.getPerson_name());     // login
            assertEquals(5, user.getIdentity());
            assertEquals("初二(3)班", user.getClass_name());   // getUserInfo, after setRegistUserRelation
            assertEquals(31, user.getClass_id());
            assertTrue(user.isAliYun());                       // DeleteUUid
            assertEquals("123456", user.getPass_word());
            assertTrue(user.isFree_vip());                     // getTelNumHome
        }
        assertEquals("the password goes over TLS", "https", server.schemeOf("/peldetro_yy/login/doLogin"));
        // The account is saved as typed and heads the login history.
        assertArrayEquals(new String[]{"t" + phone, "123456"}, SharedUtils.getAccount());
        assertEquals("t" + phone, SharedUtils.getLoginHistoryTable().get(0).getUser());
    }

    @Test
    public void emptyFieldsWrongPasswordAndNoServer() throws Exception {
        AppRun.server();
        Activity screen = loginScreen(new Intent());
        AccountSteps.tap(screen, R.id.login_button, "请输入账号");
        AccountSteps.type(screen, R.id.login_user_auto, "teacher01");
        AccountSteps.tap(screen, R.id.login_button, "请输入密码");
        // The button still reads 登录, so neither failed check started a request.
        assertEquals("nothing sent", "登录", AccountSteps.text(screen, R.id.login_button));
        AccountSteps.assertNothingStarted();

        login(screen, "teacher01", "000000", "密码错误");
        assertEquals("登录", AccountSteps.text(screen, R.id.login_button));
        AccountSteps.assertNothingStarted();

        // The socket closes at the end of the try, leaving that port with no listener, so requests
        // sent through the https proxy port fail to connect.
        String proxyPort = System.getProperty("https.proxyPort");
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(free.getLocalPort()));
        }
        try {
            login(screen, "teacher01", "123456", "服务器异常，请稍后重试");
            assertEquals("登录", AccountSteps.text(screen, R.id.login_button));
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, the app gives its network toast instead of the server-error
            // one.
            shadowOf(cm).setActiveNetworkInfo(null);
            login(screen, "teacher01", "123456", "网络不可用，请检查网络设置");
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
        AccountSteps.assertNothingStarted();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aChainStepAnsweringNoSuccessFailsTheLogin() throws Exception {
        AppRun.server();
        Activity screen = loginScreen(new Intent());
        String proxyPort = System.getProperty("http.proxyPort");
        // One round per chain step: that step answers success false and the others answer true.
        // Each round, the login must fail with the same toast and leave the button reading 登录.
        for (String failing : new String[]{"setRegistUserRelation", "getUserInfo", "DeleteUUid"}) {
            // the login itself still goes to the stand-in over https; the later steps answer here
            HttpServer steps = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            steps.createContext("/", exchange -> {
                // The path's ending picks the step that fails. For example, when failing is
                // getUserInfo, a path ending in getUserInfo gets {"success":false} while every
                // other path gets {"success":true}.
                byte[] body = ("{\"success\":" + !exchange.getRequestURI().getPath().endsWith(failing) + "}").getBytes();
                // The declared length equals the body, so the client reads exactly those bytes.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            steps.start();
            // Only the http proxy port is redirected, so only plain-http requests reach this
            // loopback server.
            System.setProperty("http.proxyPort", String.valueOf(steps.getAddress().getPort()));
            try {
                login(screen, "teacher01", "123456", "登录失败，请稍后重试");
            } finally {
                System.setProperty("http.proxyPort", proxyPort);
                // stop(0) shuts the server at once, so the next round can start a fresh one on a
                // new port.
                steps.stop(0);
            }
            // Passing failing as the message names the step that broke when the button text
            // differs.
            assertEquals(failing, "登录", AccountSteps.text(screen, R.id.login_button));
        }
        AccountSteps.assertNothingStarted();
    }

    @Test
    public void lastAccountAndTelExtraArePrefilled() throws Exception {
        BackendStandIn server = AppRun.server();
        String phone = AccountSteps.freshPhone(5); // province 44: not free
        server.addAccount("s" + phone, "123456", phone, 6, "钱同学", 32, "初二(4)班");
        login(loginScreen(new Intent()), "s" + phone, "123456", "登录成功");
        AccountSteps.assertOpens(ContentActivity.class);
        // Province 44 leaves free VIP off, unlike province 11 in the first test.
        assertFalse(BaseApplication.getInstance().getUserBean().isFree_vip());

        Activity again = loginScreen(new Intent());
        // A new login screen fills in the last account and its password from what the previous
        // login saved.
        assertEquals("s" + phone, AccountSteps.text(again, R.id.login_user_auto));
        assertEquals("123456", AccountSteps.text(again, R.id.login_pwd_auto));
        AccountSteps.tap(again, R.id.login_button, "登录成功"); // as prefilled; still one history entry
        AccountSteps.assertOpens(ContentActivity.class);

        // A tel extra takes the account field ahead of the saved account and leaves the password
        // empty.
        Activity byTel = loginScreen(new Intent().putExtra("tel", "13800000001"));
        assertEquals("13800000001", AccountSteps.text(byTel, R.id.login_user_auto));
        assertEquals("", AccountSteps.text(byTel, R.id.login_pwd_auto));
        AccountSteps.type(byTel, R.id.login_pwd_auto, "123456");
        AccountSteps.tap(byTel, R.id.login_button, "登录成功");
        AccountSteps.assertOpens(ContentActivity.class);

        // After the tel login, that number is the last account.
        assertEquals("13800000001", AccountSteps.text(loginScreen(new Intent()), R.id.login_user_auto));
        List<LoginBean> history = SharedUtils.getLoginHistoryTable();
        // Two entries: logging in again with the same account added none, and the tel login went
        // in front, moving the first account to index 1.
        assertEquals(2, history.size());
        assertEquals("s" + phone, history.get(1).getUser());
    }

    @Test
    public void linksAndDoubleBackToQuit() throws Exception {
        Activity screen = loginScreen(new Intent());
        screen.findViewById(R.id.tv_forget_pwd).performClick();
        AccountSteps.assertOpens(ForgetPwdFirstActivity.class);
        TextView register = screen.findViewById(R.id.register);
        // The register text is a Spanned with exactly one ClickableSpan, over 立即注册. The test
        // clicks the span itself, not the view.
        Spanned text = (Spanned) register.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("立即注册", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(register);
        AccountSteps.assertOpens(RegisterFirstActivity.class);

        // Clears earlier kill and toast records, so the checks below see only these presses.
        ShadowProcess.clearKilledProcesses();
        ShadowToast.reset();
        screen.onBackPressed();
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        // 1.6 s of looper time passes the window for a second press, so the next press counts as a
        // first one again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        screen.onBackPressed(); // too late: a first press again
        assertFalse(screen.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // A press soon after the previous one finishes the screen and kills the process.
        screen.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(screen.isFinishing());
    }
}
