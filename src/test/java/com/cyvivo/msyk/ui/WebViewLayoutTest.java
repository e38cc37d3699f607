/*
 * Checks WebViewLayout by calling its WebViewClient and WebChromeClient callbacks directly, as the
 * X5 core would, and reading what the underlying system web view recorded through MainScreen.page.
 * Each test first logs in with MainScreen.open, and tearDown closes the screen so no activity or
 * saved user carries over. The tests cover when the page is shown, when it falls back to the
 * bundled error page, what the "cloudClass" bridge returns to scripts, and how a back press goes
 * to the page's script first, then to history, and only then to exit or leave.
 */
package com.cyvivo.msyk.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cyvivo.msyk.AppRun;
import com.cyvivo.msyk.MainScreen;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.global.HttpConfig;
import com.cyvivo.msyk.interf.CloudClassJavascriptInterface;
import com.cyvivo.msyk.ui.activity.ContentActivity;
import com.cyvivo.msyk.ui.activity.VIPActivity;
import com.peldetro.base.utils.SharedUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import static com.cyvivo.msyk.MainScreen.idle;
import static com.cyvivo.msyk.MainScreen.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebViewLayoutTest {

    /**
     * The asset the layout loads when a page fails. Tests spot the fallback by comparing it with
     * the last loaded URL.
     */
    private static final String ERROR_PAGE = "file:///android_asset/loadErrorPage.html";

    @After
    public void tearDown() {
        // MainScreen keeps its controller in a static field and the login in SharedUtils, so both
        // have to be cleared after every test.
        MainScreen.close();
    }

    /**
     * A main-frame GET for VIP_URL with no headers, passed into the error callbacks as the request
     * that failed.
     */
    private static final WebResourceRequest REQUEST = new WebResourceRequest() {
        public Uri getUrl() { return Uri.parse(HttpConfig.VIP_URL); }
        public boolean isForMainFrame() { return true; }
        public boolean isRedirect() { return false; }
        public boolean hasGesture() { return false; }
        public String getMethod() { return "GET"; }
        public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };

    @Test
    public void pageShowsAtNinetyPercentAndFallsBackToTheErrorPage() throws Exception {
        MainScreen.open("teacher01");
        VIPActivity vip = (VIPActivity) AppRun.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VIPActivity.class));
        WebViewLayout layout = vip.findViewById(R.id.wvl_vip);
        WebView web = layout.getWebView();
        WebViewClient client = web.getWebViewClient();
        View loading = layout.findViewById(R.id.ll_pb);
        assertEquals(HttpConfig.VIP_URL, page(layout).getLastLoadedUrl());

        client.onPageStarted(web, HttpConfig.VIP_URL, null);
        // The page is revealed at 90 percent progress: at 89 the loading bar is still visible and
        // the web view is not, and at 90 the two swap.
        web.getWebChromeClient().onProgressChanged(web, 89);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertFalse(web.getVisibility() == View.VISIBLE);
        web.getWebChromeClient().onProgressChanged(web, 90);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // no finish within 30 s: the error page
        idle(29000);
        // The timeout is driven only by idled time: after 29 000 ms the page is untouched, and by
        // 30 500 ms the error page has been loaded.
        assertEquals(HttpConfig.VIP_URL, page(layout).getLastLoadedUrl());
        idle(1500);
        assertEquals(ERROR_PAGE, page(layout).getLastLoadedUrl());
        client.onPageStarted(web, ERROR_PAGE, null);
        client.onPageFinished(web, ERROR_PAGE);
        // Finishing the error page itself does not count as a successful load.
        assertFalse(layout.isLoadSucceed());

        // the error page's button reloads the last page (101), which now finishes in time
        MainScreen.bridge(layout).loadErrorPage();
        // The reload is posted, so the looper must run before the new load shows up.
        idle(0);
        assertEquals(HttpConfig.VIP_URL, page(layout).getLastLoadedUrl());
        client.onPageStarted(web, HttpConfig.VIP_URL, null);
        client.onPageFinished(web, HttpConfig.VIP_URL);
        // A page that finishes in time is marked as succeeded. Idling past the 30-second mark
        // afterwards no longer swaps in the error page.
        assertTrue(layout.isLoadSucceed());
        idle(31000);
        assertEquals(HttpConfig.VIP_URL, page(layout).getLastLoadedUrl());

        // an HTTP error fails the page
        client.onPageStarted(web, HttpConfig.VIP_URL, null);
        // A 404 between start and finish marks the load as failed even though onPageFinished still
        // arrives.
        client.onReceivedHttpError(web, REQUEST, new WebResourceResponse("text/html", "utf-8", 404, "Not Found",
                Collections.emptyMap(), null));
        client.onPageFinished(web, HttpConfig.VIP_URL);
        assertFalse(layout.isLoadSucceed());
        assertTrue(layout.isLoadFailed());

        // a network error on the page itself: the error page at once
        client.onPageStarted(web, HttpConfig.VIP_URL, null);
        // A network error (code -2) loads the error page at once, with no looper run needed and no
        // waiting for the timeout.
        client.onReceivedError(web, REQUEST, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(ERROR_PAGE, page(layout).getLastLoadedUrl());
        assertTrue(layout.isLoadFailed());
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        // Logs in as teacher01 and reads the bridge of the wvl_attempt page.
        ContentActivity main = MainScreen.open("teacher01");
        CloudClassJavascriptInterface bridge = MainScreen.bridge(main.findViewById(R.id.wvl_attempt));
        assertEquals("app/cloudClass", bridge.getUserAgentString());
        // User info is a list of key=value pairs joined by ";", built from the logged-in user's
        // data.
        assertEquals("person_name=teacher01;person_id=1001;identity_id=5;class_id=101;class_name=高一(1)班;tel=13800000001",
                bridge.getUserInfo());
        assertEquals("", bridge.isDiscount());
        // writeLog returns false for an empty or null message and true for text.
        assertFalse(bridge.writeLog(""));
        assertFalse(bridge.writeLog(null));
        assertTrue(bridge.writeLog("page ready"));
        bridge.showToast("hello");
        // The toast is posted to the main looper, so it appears only after the looper runs. Its
        // text gets the "HTML: " prefix.
        idle(0);
        assertEquals("HTML: hello", ShadowToast.getTextOfLatestToast());
        SharedUtils.deleteUser();
        // Once the saved user is deleted, getUserInfo returns an empty string.
        assertEquals("", bridge.getUserInfo());
    }

    @Test
    public void backAsksThePageThenHistoryThenExitOrLeave() throws Exception {
        ContentActivity main = MainScreen.open("teacher01");
        SlidingTabLayout tabs = main.findViewById(R.id.tab_layout);
        WebViewLayout trial = main.findViewById(R.id.wvl_attempt);
        WebViewLayout system = main.findViewById(R.id.wvl_system);
        tabs.getChildAt(1).performClick();
        idle(0);
        // Switching to tab 1 tells the page being hidden by calling its onPause() script.
        assertEquals("javascript:onPause()", page(trial).getLastEvaluatedJavascript());
        ShadowWebView shown = page(system);

        main.onBackPressed();                                   // the page takes it
        idle(0);
        assertEquals("javascript:pressedBack()", shown.getLastEvaluatedJavascript());
        // Back presses go only to the shown tab's page; the hidden page's last script is still
        // onPause().
        assertEquals("javascript:onPause()", page(trial).getLastEvaluatedJavascript());
        // An answer of "true" means the page handled the press itself: no history step and no
        // toast.
        shown.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals(0, shown.getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        main.onBackPressed();                                   // not taken, history left
        idle(0);
        // canGoBack is set after the press but before the script answers, so history is checked
        // when the answer arrives. A "false" answer with history then goes back once.
        shown.setCanGoBack(true);
        shown.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(1, shown.getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        main.onBackPressed();                                   // no script answer, no history
        idle(0);
        shown.setCanGoBack(false);
        // A null answer counts as not handled. With no history left, the main screen shows
        // "再按一次退出" instead of closing.
        shown.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals(1, shown.getGoBackInvocations());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());

        // the VIP page: taken by the page it stays, otherwise it leaves
        VIPActivity vip = (VIPActivity) AppRun.start(new Intent(main, VIPActivity.class));
        ShadowWebView vipPage = page(vip.findViewById(R.id.wvl_vip));
        // The VIP screen opens VIP_URL as its page.
        assertEquals(HttpConfig.VIP_URL, vipPage.getLastLoadedUrl());
        vip.onBackPressed();
        idle(0);
        assertEquals("javascript:pressedBack()", vipPage.getLastEvaluatedJavascript());
        vipPage.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(vip.isFinishing());
        vip.onBackPressed();
        idle(0);
        // On the VIP screen a "false" answer finishes the activity, with no toast first.
        vipPage.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(vip.isFinishing());
    }
}
