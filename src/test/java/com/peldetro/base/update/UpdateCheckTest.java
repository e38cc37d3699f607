/*
 * Robolectric tests of the update flow against the backend from AppRun.server(). Each test
 * publishes a version there, then opens the main screen or calls ReplaceVersion.startCheckVersion.
 * It waits for a NewVersionDialog, clicks its button, and checks the dialog's texts, the
 * downloaded APK's MD5 and the install Intent. setUp and tearDown both close any dialog and
 * restore setCanUpdate(true), so no test sees another's dialog or setting. tearDown also
 * republishes two versions for the tests that run after.
 */
package com.peldetro.base.update;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.cyvivo.icometer.GoutersShout;
import com.cyvivo.msyk.AppRun;
import com.cyvivo.msyk.ui.activity.ContentActivity;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.peldetro.base.R;
import com.peldetro.base.update.utils.MD5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check ContentActivity starts, the dialog, download, MD5 check and install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * The published versions, the APK's file name and the FileProvider authority checked below are
     * all keyed by this package.
     */
    private static final String PKG = "com.cyvivo.msyk";
    private BackendStandIn server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the downloader keeps the first context's folder; each test here has its own storage
        java.lang.reflect.Field download = com.peldetro.base.update.http.Download.class.getDeclaredField("sDownload");
        download.setAccessible(true);
        // The receiver argument is null because sDownload is static.
        download.set(null, null);
        server = AppRun.server();
        // Cleared so the main screen's own check finds nothing until a test publishes a version.
        server.clearVersions();
        // A dialog left over from an earlier test would otherwise end awaitDialog at once.
        ReplaceVersion.closeDialog();
        ReplaceVersion.setCanUpdate(true);
    }

    @After
    public void tearDown() {
        ReplaceVersion.closeDialog();
        ReplaceVersion.setCanUpdate(true);
        GoutersShout.getInstance().recycle();
        server.clearVersions();
        server.publishVersion(PKG, "1.0.1", "云课堂");
        server.publishVersion("com.cyvivo.reader", "2.3.0", "阅读");
    }

    private NewVersionDialog awaitDialog() {
        // ShadowDialog keeps the latest dialog created, so the wait ends once a NewVersionDialog
        // has been made.
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        return (NewVersionDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        // Throws if the view is missing or is not a TextView, so a changed layout fails the test
        // at once.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
        // The installed app is 1.0.0, so 1.0.1 is newer; with no _f suffix, it is not forced.
        server.publishVersion(PKG, "1.0.1", "云课堂");
        AppRun.openMain("teacher01");
        NewVersionDialog dialog = awaitDialog();
        assertEquals("更新", text(dialog, R.id.tv_know));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_esc).getVisibility());

        dialog.findViewById(R.id.tv_know).performClick();
        // The label changes on the click itself, before any bytes arrive.
        assertEquals("下载中", text(dialog, R.id.tv_know));
        Intent[] started = new Intent[1];
        // Each getNextStartedActivity call takes one recorded Intent, so other started activities
        // are skipped until the ACTION_VIEW one. The one-slot array lets the lambda hand that
        // Intent out.
        AppRun.until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()));
        Intent install = started[0];
        // The APK is offered as a content URI of the app's FileProvider with read permission
        // granted. Its last segment is the package, a space, V_ and the version.
        assertEquals("content", install.getData().getScheme());
        assertEquals(PKG + ".fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("com.cyvivo.msyk V_1.0.1.apk", install.getData().getLastPathSegment());
        File apk = new File(Environment.getExternalStorageDirectory(), "cyvivo/CloudClass/Download/com.cyvivo.msyk V_1.0.1.apk");
        // md5sum answers in uppercase hex and the server's value is lowercase, hence toLowerCase.
        assertEquals(server.apkMd5(PKG), MD5Utils.md5sum(apk.getPath()).toLowerCase());
        assertEquals(100, ((NumberProgressBar) dialog.findViewById(R.id.numberbar1)).getProgress());
        assertEquals("请点击安装新版本", text(dialog, R.id.textView2));
        assertEquals("安装", text(dialog, R.id.tv_know));
        // schemeOf gives the scheme each request reached the server on.
        assertEquals("the list and its MD5 come over TLS", "https", server.schemeOf("/peldetro_yy/xx/dzsb/getRecommendationV2"));
        assertEquals("https", server.schemeOf("/peldetro_yy/download/apk/com.cyvivo.msyk_1.0.1.apk"));
    }

    @Test
    public void wrongMd5ShowsRetryAndInstallsNothing() {
        server.publishVersion(PKG, "1.0.1", "云课堂");
        // Not the APK's MD5, so the file downloads but fails the check.
        server.setVersionMd5(PKG, "0123456789abcdef0123456789abcdef");
        AppRun.openMain("teacher01");
        NewVersionDialog dialog = awaitDialog();
        dialog.findViewById(R.id.tv_know).performClick();
        AppRun.until(() -> "出错了，请重试".equals(text(dialog, R.id.textView2)));
        assertEquals("重试", text(dialog, R.id.tv_know));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_esc).getVisibility());
        Intent next;
        // Drains every recorded Intent; none may be ACTION_VIEW, so nothing was offered for
        // install.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }

    /** Same, older, partly textual or another package's version opens nothing; a forced one hides cancel. */
    @Test
    public void onlyANewerVersionOfThisPackageOpensTheDialogAndForcedHidesCancel() {
        ContentActivity main = AppRun.openMain("teacher01");
        ReplaceVersion.closeDialog();
        // Against the installed 1.0.0, the cases are: equal, older, the shorter 1.0, a non-numeric
        // part, and a newer version of another package.
        for (String[] published : new String[][]{{PKG, "1.0.0"}, {PKG, "0.9.9"}, {PKG, "1.0"}, {PKG, "1.0.beta"}, {"com.cyvivo.reader", "9.9.9"}}) {
            server.clearVersions();
            server.publishVersion(published[0], published[1], "x");
            // Reset so the previous case's toast can't end the wait below.
            ShadowToast.reset();
            // With true, a check that finds nothing newer ends in the toast 当前已是最新版本 (already the
            // latest version). Waiting for that toast means the check is done before the dialog is
            // inspected.
            new ReplaceVersion(main).startCheckVersion(true);
            AppRun.until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            // The latest dialog may be an older one, so only a NewVersionDialog that is still
            // showing fails the case.
            assertFalse(published[0] + " " + published[1], ShadowDialog.getLatestDialog() instanceof NewVersionDialog
                    && ShadowDialog.getLatestDialog().isShowing());
        }
        server.clearVersions();
        // The _f suffix makes the update forced: cancel is invisible and the dialog can't be
        // cancelled.
        server.publishVersion(PKG, "1.0.2_f", "云课堂");
        new ReplaceVersion(main).startCheckVersion(false);
        NewVersionDialog dialog = awaitDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tv_esc).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
