package com.cyvivo.msyk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.peldetro.base.mod.LoginBean;
import com.peldetro.base.utils.SharedUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the account screens: type, tap, and wait for the answer. */
final class AccountSteps {

    private static final AtomicInteger SERIAL = new AtomicInteger(1000000);

    private AccountSteps() {
    }

    /** A phone no account has; its 4th digit picks the province (0 -> 11 free VIP, 5 -> 44). */
    static String freshPhone(int fourthDigit) {
        return "139" + fourthDigit + SERIAL.incrementAndGet();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the view, then waits until the latest toast reads {@code toast}. */
    static void tap(Activity screen, int id, String toast) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        waitToast(toast);
    }

    static void waitToast(String toast) {
        try {
            AppRun.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            throw e;
        }
    }

    /** The next activity the app starts (not created). */
    static Intent nextIntent() {
        Intent[] started = new Intent[1];
        AppRun.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        return started[0];
    }

    static void assertOpens(Class<? extends Activity> screen) {
        assertEquals(screen.getName(), nextIntent().getComponent().getClassName());
    }

    static void assertNothingStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** What the app keeps after a login: the account and the history entry WelcomeActivity reads. */
    static void saveAccount(String user, String pwd) {
        SharedUtils.saveAccount(new String[]{user, pwd});
        LoginBean bean = new LoginBean();
        bean.setUser(user);
        bean.setPwd(pwd);
        bean.setServerAddress("http://www.school-platform.example");
        bean.setSys_type(56);
        SharedUtils.saveLogin(bean);
    }
}
