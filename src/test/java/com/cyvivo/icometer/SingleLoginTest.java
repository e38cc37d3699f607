/*
 * Tests single-device login as ContentActivity starts it through GoutersShout.doOnlyLogin.
 * OnlyOneLoginThread stores this device's MAC for the account on the server and logs the app out
 * when the stored MAC changes. wakeCheckers interrupts any such thread, so a pass runs without
 * waiting out its 15 s pause. The second test points the user's host at a base that answers 404.
 * It checks that the thread only logs and retries, never sends message 2402 and never writes the
 * MAC.
 */
package com.cyvivo.icometer;

import android.app.Application;
import android.content.Intent;
import android.os.Message;

import com.cyvivo.icometer.thread.OnlyOneLoginThread;
import com.cyvivo.msyk.AppRun;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.login.ui.IdealLoginActivity;
import com.cyvivo.msyk.ui.activity.ContentActivity;
import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.mod.HandlerRunnable;
import com.peldetro.base.mod.UserBean;
import com.peldetro.base.utils.AppUtils;
import com.peldetro.base.utils.HandlerUtils;
import com.peldetro.base.utils.SharedUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GoutersShout.doOnlyLogin as ContentActivity starts it, OnlyOneLoginThread, ICometListener. */
@RunWith(RobolectricTestRunner.class)
public class SingleLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        GoutersShout.getInstance().recycle();
        HandlerUtils.getInstance().clearId(2402);
    }

    /**
     * Time of the last interrupt round. AppRun.until calls wakeCheckers on every poll, and this
     * keeps the rounds at least 500 ms apart.
     */
    private static long lastWake;

    /** The thread waits 15 s between passes; an interrupt ends the wait (the loop goes on). */
    private static void wakeCheckers() {
        if (System.currentTimeMillis() - lastWake < 500) return;
        lastWake = System.currentTimeMillis();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof OnlyOneLoginThread) t.interrupt();
        }
    }

    @Test
    public void anotherDeviceOnTheSameAccountLogsThisOneOut() {
        BackendStandIn server = AppRun.server();
        // Starting from an empty MAC lets the wait below see the app store its own.
        server.setMac(1001, "");
        ContentActivity main = AppRun.openMain("teacher01");

        String mine = AppUtils.getMac(app);
        AppRun.until(() -> mine.equals(server.mac(1001)));
        // A different MAC now stands for the account. The next pass must see the mismatch, show
        // only_login_warring, finish the main screen, clear the saved account and user, and open
        // IdealLoginActivity.
        server.setMac(1001, "0a:1b:2c:3d:4e:5f");
        Intent[] started = new Intent[1];
        AppRun.until(() -> {
            wakeCheckers();
            started[0] = shadowOf(app).getNextStartedActivity();
            return started[0] != null && IdealLoginActivity.class.getName().equals(started[0].getComponent().getClassName());
        });
        assertEquals(app.getString(R.string.only_login_warring), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertEquals("", SharedUtils.getAccount()[0]);
        assertEquals(null, SharedUtils.getUserFromShared());
    }

    @Test
    public void aFailedRequestIsOnlyRetried() {
        BackendStandIn server = AppRun.server();
        UserBean user = new UserBean();
        // The user is built by hand rather than logged in, so the thread's requests use this host.
        user.setHost("http://www.platform.example/no-such-base"); // every request answers 404
        user.setPerson_id(1002);
        BaseApplication.getInstance().setUserBean(user);
        server.setMac(1002, "");
        List<Message> kicked = new ArrayList<>();
        new HandlerRunnable() {
            @Override
            protected int initMsgId() {
                return 2402;
            }

            @Override
            protected void runByMessage(Message message) {
                kicked.add(message);
            }
        };
        GoutersShout.getInstance().doOnlyLogin();
        AppRun.until(() -> {
            wakeCheckers();
            // Three logged failures naming the 404 base show that the thread kept retrying rather
            // than stopping or treating the error as being kicked out.
            return ShadowLog.getLogsForTag("OnlyOneLogin").stream().filter(l -> l.msg.contains("no-such-base")).count() >= 3;
        });
        assertTrue(kicked.isEmpty());
        assertEquals("", server.mac(1002));
    }
}
