/*
 * Robolectric tests of the main screen, ContentActivity, which MainScreen.open shows for a given
 * account and tearDown closes after every test. The tests drive the bottom SlidingTabLayout by
 * clicks and by a fake drag of the NoScrollViewPager. They then read the tab alphas and
 * backgrounds through assertChosen, and the URL each WebViewLayout last loaded through
 * MainScreen.page. Other tests send page messages through MainScreen.bridge and the main-looper
 * handler, press back against the wall clock, and check where an exit request from a page lands
 * depending on the screen MainScreen.onTop marks. After any scroll, settle must run before
 * positions or alphas are read.
 */
package com.cyvivo.msyk.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.cyvivo.icometer.GoutersShout;
import com.cyvivo.msyk.AppRun;
import com.cyvivo.msyk.MainScreen;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.global.HttpConfig;
import com.cyvivo.msyk.ui.NoScrollViewPager;
import com.cyvivo.msyk.ui.SlidingTabLayout;
import com.cyvivo.msyk.ui.WebViewLayout;
import com.peldetro.base.utils.HandlerUtils;
import com.peldetro.base.utils.SharedUtils;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static com.cyvivo.msyk.MainScreen.idle;
import static com.cyvivo.msyk.MainScreen.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    /**
     * Common prefix of the four page URLs in HttpConfig. Each ends in page_id=, so the test
     * appends only the page name, for example PAGES + "courseList" for LESSON_CENTER_URL.
     */
    private static final String PAGES = "http://www.platform.example/peldetro_yy/pro_integration/project/cloudClass_dianxin/index.html?sys_type=2&&page_id=";

    @After
    public void tearDown() {
        // Runs after every test, so each test opens its own main screen with MainScreen.open and
        // state from one test does not reach the next.
        MainScreen.close();
    }

    /** Lets a page scroll run its course: the time passes and the screen draws its frames. */
    private static void settle(ContentActivity main) {
        // Ten rounds of idle(100) pass one second of looper time. Each round also draws the whole
        // window into a new bitmap the size of the decor view, so work that views do while drawing
        // runs too.
        View screen = main.getWindow().getDecorView();
        for (int i = 0; i < 10; i++) {
            idle(100);
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Tab i shows as chosen: its pressed views opaque on the pressed background, the others plain. */
    private static void assertChosen(SlidingTabLayout tabs, int chosen) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            // Expected alpha of the pressed views: 1 for the chosen tab, 0 for the rest, while the
            // normal text gets 1 - pressed. With chosen = 2, tab 2 expects 1, 1 and 0, and tab 0
            // expects 0, 0 and 1.
            float pressed = i == chosen ? 1f : 0f;
            assertEquals("tab " + i, pressed, tab.findViewById(R.id.image_pressed).getAlpha(), 0.001);
            assertEquals("tab " + i, pressed, tab.findViewById(R.id.text_pressed).getAlpha(), 0.001);
            assertEquals("tab " + i, 1 - pressed, tab.findViewById(R.id.text_normal).getAlpha(), 0.001);
            // The cast requires rl_root to carry a ColorDrawable background. The chosen tab must
            // show tab_pressed_color and every other tab white.
            int background = ((ColorDrawable) tab.findViewById(R.id.rl_root).getBackground()).getColor();
            assertEquals("tab " + i, tab.getResources().getColor(i == chosen ? R.color.tab_pressed_color : R.color.white), background);
        }
    }

    @Test
    public void tabsAndPagingSwitchPagesEachWebTabLoadingItsUrlOnce() throws Exception {
        ContentActivity main = MainScreen.open("teacher01");
        SlidingTabLayout tabs = main.findViewById(R.id.tab_layout);
        NoScrollViewPager pager = main.findViewById(R.id.vpContent);
        String[] names = main.getResources().getStringArray(R.array.bottom_text);
        // One tab per bottom_text entry, four in all, each showing its entry in text_normal.
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.text_normal)).getText().toString());
        }
        // Once the screen is open, HttpConfig holds the full page URLs, and HEAD_URL carries
        // person_id 1001 and identity_id 5 for this account.
        assertEquals(PAGES + "auditionCourseList", HttpConfig.ATTEMPT_URL);
        assertEquals(PAGES + "courseSystem", HttpConfig.LESSON_SYSTEM_URL);
        assertEquals(PAGES + "courseList", HttpConfig.LESSON_CENTER_URL);
        assertEquals(PAGES + "vipPayment", HttpConfig.VIP_URL);
        assertEquals("http://www.platform.example/peldetro_yy/space/common/getAvatar?person_id=1001&identity_id=5", HttpConfig.HEAD_URL);

        WebViewLayout trial = main.findViewById(R.id.wvl_attempt);
        WebViewLayout system = main.findViewById(R.id.wvl_system);
        WebViewLayout center = main.findViewById(R.id.wvl_center);
        // At start only the first tab's page is loaded; system and center stay null until shown.
        // This is what lets the later checks prove each web tab loads its URL when first shown.
        assertEquals(0, main.getPosition());
        assertChosen(tabs, 0);
        assertEquals(HttpConfig.ATTEMPT_URL, page(trial).getLastLoadedUrl());
        assertNull(page(system).getLastLoadedUrl());
        assertNull(page(center).getLastLoadedUrl());

        // The click switches the pager during one pass of the main looper; idle(0) runs the queued
        // work without moving time.
        tabs.getChildAt(2).performClick();
        idle(0);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, main.getPosition());
        assertChosen(tabs, 2);
        assertEquals(HttpConfig.LESSON_CENTER_URL, page(center).getLastLoadedUrl());

        // a swipe back towards page 1: three quarters of the way the two tabs cross-fade
        assertTrue(pager.beginFakeDrag());
        // Dragging from page 2 by three quarters of the width toward page 1 gives an offset of
        // 0.75 toward tab 1. Tab 1's pressed image reaches 0.75 and its normal image 0.25, while
        // tab 2's pressed text falls to 1 - 0.75 = 0.25.
        pager.fakeDragBy(pager.getWidth() * 0.75f);
        View one = tabs.getChildAt(1), two = tabs.getChildAt(2);
        assertEquals(0.75f, one.findViewById(R.id.image_pressed).getAlpha(), 0.01);
        assertEquals(0.25f, one.findViewById(R.id.image_normal).getAlpha(), 0.01);
        assertEquals(0.25f, two.findViewById(R.id.text_pressed).getAlpha(), 0.01);
        // Released past the midpoint, the pager settles on page 1. settle lets that scroll finish
        // before the current item and the tab states are read.
        pager.endFakeDrag();
        settle(main);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, main.getPosition());
        assertChosen(tabs, 1);
        assertEquals(HttpConfig.LESSON_SYSTEM_URL, page(system).getLastLoadedUrl());

        // shown again later, a web tab keeps the page it was on
        system.getWebView().loadUrl("http://www.platform.example/elsewhere");
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        idle(0);
        assertEquals("http://www.platform.example/elsewhere", page(system).getLastLoadedUrl());

        // placed with wrap-content width, the tabs still take the width they may have
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        // An AT_MOST limit of 1080 must yield exactly 1080, so the strip fills the width offered
        // instead of shrinking to its tabs.
        assertEquals(1080, tabs.getMeasuredWidth());
    }

    @Test
    public void pageMessagesGoToTheFirstTabOpenVipAndClear() throws Exception {
        ContentActivity main = MainScreen.open("teacher01");
        SlidingTabLayout tabs = main.findViewById(R.id.tab_layout);
        WebViewLayout trial = main.findViewById(R.id.wvl_attempt);
        WebViewLayout center = main.findViewById(R.id.wvl_center);
        // The trial page is moved elsewhere first, so the later check proves the page message
        // reloads ATTEMPT_URL and does not merely show the first tab.
        trial.getWebView().loadUrl("http://www.platform.example/elsewhere");
        tabs.getChildAt(2).performClick();
        idle(0);

        MainScreen.bridge(center).goToAuditionCourse();          // 106, then 108
        // The bridge call only posts messages; settle runs them, together with the page scroll
        // back to tab 0.
        settle(main);
        assertEquals(0, main.getPosition());
        assertChosen(tabs, 0);
        assertEquals(HttpConfig.ATTEMPT_URL, page(trial).getLastLoadedUrl());

        MainScreen.bridge(trial).goToVip();                      // 107
        // AppRun.next returns the next screen the app started, which must be a VIPActivity built
        // from the intent the bridge call sent.
        assertTrue(AppRun.next() instanceof VIPActivity);

        // A cookie is set first, so its absence afterwards shows that message 104 cleared the web
        // cookies for the site.
        CookieManager.getInstance().setCookie("http://www.platform.example/", "sid=1");
        assertNotNull(CookieManager.getInstance().getCookie("http://www.platform.example/"));
        // Message 104 goes through the main-looper handler. After it the screen is finishing,
        // HEAD_URL is null and the cookie is gone.
        HandlerUtils.getInstance().sendMainLooperMsg(104);
        idle(0);
        assertTrue(main.isFinishing());
        assertNull(HttpConfig.HEAD_URL);
        assertNull(CookieManager.getInstance().getCookie("http://www.platform.example/"));
    }

    @Test
    public void twoBackPressesWithinTwoSecondsEndTheApp() throws Exception {
        ContentActivity main = MainScreen.open("teacher01");
        SlidingTabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getChildAt(3).performClick();                       // the user tab takes no back
        idle(0);
        // The push client instance is kept so the end of the test can check that the exit replaced
        // it.
        GoutersShout pushes = GoutersShout.getInstance();
        // An array so the anonymous SecurityManager can write into it; -1 means System.exit was
        // never called.
        int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {        // keeps System.exit from the test JVM
            // An empty checkPermission lets every other check pass, so installing this manager
            // changes nothing but the exit.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Records the status and throws, so System.exit ends with a SecurityException in
                // the app's code instead of stopping the JVM running the tests.
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // The first press only shows the warning toast and starts the two-second window.
            main.onBackPressed();
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            Thread.sleep(2100);                                  // the app reads the wall clock
            ShadowToast.reset();
            main.onBackPressed();                                // too late: warns again
            idle(1000);
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            // After the late press nothing was torn down: the user is still saved, the process was
            // not killed and exit was not called.
            assertNotNull(SharedUtils.getUserFromShared());
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            assertEquals(-1, exitStatus[0]);

            // This press comes within two seconds of the previous one, so the app exits. The exit
            // runs during idle(1000) and ends in System.exit, which the manager turns into the
            // SecurityException caught below.
            main.onBackPressed();
            try {
                idle(1000);
            } catch (SecurityException expected) {
                // System.exit reached
            }
        } finally {
            // Restores the previous manager even when an assertion fails, so later tests run with
            // a normal System.exit.
            System.setSecurityManager(previous);
        }
        // Exit status 0, a killed process, a cleared saved user and a new push client instance
        // together show that the whole exit path ran.
        assertEquals(0, exitStatus[0]);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(SharedUtils.getUserFromShared());
        assertNotSame(pushes, GoutersShout.getInstance());
    }

    @Test
    public void pageAsksToExitOnlyWhileTheMainScreenIsOnTop() throws Exception {
        ContentActivity main = MainScreen.open("teacher01");
        WebViewLayout trial = main.findViewById(R.id.wvl_attempt);
        // MainScreen.onTop marks which screen counts as the top one; the outcome of the exit
        // request below depends on it.
        MainScreen.onTop(main);
        MainScreen.bridge(trial).showExitAlert();                // 109 (and 110 for web screens)
        idle(0);
        // With the main screen on top, the request only shows the back-press warning, and the
        // screen stays open.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        ShadowToast.reset();
        // With a VIPActivity started and marked as top, the same request shows no toast and
        // finishes the VIP screen instead.
        VIPActivity vip = (VIPActivity) AppRun.start(new android.content.Intent(main, VIPActivity.class));
        MainScreen.onTop(vip);
        MainScreen.bridge(trial).showExitAlert();
        idle(0);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(vip.isFinishing());
    }
}
