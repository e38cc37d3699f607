/*
 * Starts the app with AppRun.launch into WelcomeActivity, answers its runtime permission request
 * with AppRun.answerPermissions, and checks what the welcome screen starts next. If permission is
 * granted, it opens the login screen when no account is saved and logs in on its own when one is
 * saved. If the saved password is refused, it falls back to the login screen. If permission is
 * refused, the dialog shown depends on whether Android would show a rationale: one dialog offers
 * to ask again or close, the other opens the app's settings page.
 */
package com.cyvivo.msyk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.cyvivo.msyk.app.CloudClassApplication;
import com.cyvivo.msyk.login.ui.IdealLoginActivity;
import com.cyvivo.msyk.ui.activity.ContentActivity;
import com.cyvivo.msyk.ui.activity.WelcomeActivity;
import com.peldetro.base.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application and launcher, the permission question, auto-login and the refusal dialogs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void grantedWithoutSavedAccountOpensLoginScreen() throws Exception {
        AppRun.server();
        // The launcher runs under the app's own CloudClassApplication, not a plain Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CloudClassApplication);
        Activity welcome = AppRun.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        // The permission request shows up as an intent started for result, with the permission
        // names in EXTRA_REQUEST_PERMISSIONS_NAMES. The next assertion fixes both the names and
        // their order.
        String[] asked = shadowOf(welcome).peekNextStartedActivityForResult().intent
                .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(asked));
        AppRun.answerPermissions(welcome, true);
        Activity login = AppRun.next();
        assertTrue(login instanceof IdealLoginActivity);
        // With nothing saved, the user field starts empty, and the welcome screen finishes after
        // handing over.
        assertEquals("", AccountSteps.text(login, R.id.login_user_auto));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void savedAccountLogsInByItselfOrFallsBackToLoginScreen() throws Exception {
        BackendStandIn server = AppRun.server();
        String phone = AccountSteps.freshPhone(5);
        // Adds an account named "auto" plus the fresh phone, with password "123456" and the person
        // name that is asserted once the auto-login succeeds.
        server.addAccount("auto" + phone, "123456", phone, 6, "自动登录", 7, "三班");

        // The saved password is wrong, so the automatic login is refused with a "密码错误" toast and
        // the user lands on the login screen.
        AccountSteps.saveAccount("auto" + phone, "wrong1");
        Activity welcome = AppRun.launch();
        AppRun.answerPermissions(welcome, true);
        AccountSteps.waitToast("密码错误");
        AccountSteps.assertOpens(IdealLoginActivity.class);
        assertTrue(welcome.isFinishing());

        AccountSteps.saveAccount("auto" + phone, "123456");
        welcome = AppRun.launch(); // granted before: no question this time
        // With the right saved password, the app goes straight to the main screen, and the user
        // bean holds the account's data.
        AccountSteps.assertOpens(ContentActivity.class);
        assertEquals("自动登录", BaseApplication.getInstance().getUserBean().getPerson_name());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void refusedPermissionsAskAgainCloseOrOpenSettings() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Sets the case where the app should explain the request before asking again. This selects
        // the first dialog, "没有赋予权限,app不能运行".
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Activity welcome = AppRun.launch();
        AppRun.answerPermissions(welcome, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有赋予权限,app不能运行", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so the looper is run before the dialog
        // and activity state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(welcome.isFinishing());
        // A second refusal has to raise a new dialog (assertNotSame), which only happens if the
        // positive button sent the question again. The negative button on that dialog then
        // finishes the welcome screen.
        AppRun.answerPermissions(welcome, false); // fails unless the positive button asked again
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());

        // With no rationale to show, refusal counts as final and brings up the dialog that sends
        // the user to settings.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        welcome = AppRun.launch();
        AppRun.answerPermissions(welcome, false);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限请求失败,请打开设置修改", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings;
        // The welcome screen's list of started intents holds permission requests (no component,
        // action ending in REQUEST_PERMISSIONS) ahead of the settings intent. The loop skips past
        // them.
        do { // past the permission questions
            settings = shadowOf(welcome).getNextStartedActivity();
        } while (settings.getComponent() == null && settings.getAction().endsWith("REQUEST_PERMISSIONS"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opened is the details page for this app's own package.
        assertEquals("package:com.cyvivo.msyk", settings.getDataString());
        assertTrue(welcome.isFinishing());
    }
}
