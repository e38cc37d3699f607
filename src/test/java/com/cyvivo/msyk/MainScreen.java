package com.cyvivo.msyk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.cyvivo.icometer.GoutersShout;
import com.cyvivo.msyk.interf.CloudClassJavascriptInterface;
import com.cyvivo.msyk.login.ui.IdealLoginActivity;
import com.cyvivo.msyk.ui.WebViewLayout;
import com.cyvivo.msyk.ui.activity.ContentActivity;
import com.cyvivo.msyk.ui.fragment.FragmentFactory;
import com.peldetro.base.utils.SharedUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the app reaches it: a real login on the login screen against the backend
 * stand-in, then the ContentActivity that login starts; and the pieces of a web page the tests
 * drive as the X5 core would. close() tears the screen down so the next test starts clean.
 */
public final class MainScreen {

    private static ActivityController<ContentActivity> controller;

    private MainScreen() {
    }

    public static ContentActivity open(String user) throws Exception {
        AppRun.server().clearVersions();
        // the tab fragments are singletons; a fresh main screen takes fresh ones
        java.lang.reflect.Field factory = FragmentFactory.class.getDeclaredField("mInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // Glide and its disk cache are one per JVM too: an avatar cached by an earlier test would come
        // back through Robolectric's stand-in image codec, not as the server's picture, and a load left
        // in flight (its answer dropped when Robolectric reset the main looper) would hold this one
        java.lang.reflect.Method glideTearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
        com.bumptech.glide.Glide glide = com.bumptech.glide.Glide.get(RuntimeEnvironment.getApplication());
        glide.clearMemory();
        Thread clearDisk = new Thread(glide::clearDiskCache);
        clearDisk.start();
        clearDisk.join();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what earlier tests started
        }
        IdealLoginActivity login = Robolectric.buildActivity(IdealLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_auto)).setText(user);
        ((EditText) login.findViewById(R.id.login_pwd_auto)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        Intent[] started = new Intent[1];
        AppRun.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && ContentActivity.class.getName().equals(started[0].getComponent().getClassName()));
        controller = Robolectric.buildActivity(ContentActivity.class, started[0]).setup();
        idle(0);
        org.robolectric.shadows.ShadowToast.reset();            // the login's toast
        return controller.get();
    }

    public static void close() {
        GoutersShout.getInstance().recycle();
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        controller = null;
        SharedUtils.deleteUser();
    }

    /** Runs the main looper, moving the clock on by millis. */
    public static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** What the activity manager reports as the top of the task. */
    public static void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The system web view behind the X5 one (Robolectric records its loads and scripts). */
    public static ShadowWebView page(WebViewLayout layout) {
        return shadowOf((android.webkit.WebView) layout.getWebView().getView());
    }

    /** The "cloudClass" object the page's scripts call. */
    public static CloudClassJavascriptInterface bridge(WebViewLayout layout) {
        return (CloudClassJavascriptInterface) page(layout).getJavascriptInterface("cloudClass");
    }
}
