/*
 * Robolectric tests of the main screen's user tab, reached by clicking the fourth tab, and of the
 * screens its rows and header open. userTab, tapRow, started and rows turn clicks into activities
 * built by AppRun and read a list back as title=content text. Taps are guarded against fast
 * repeats by the wall clock, so a test sleeps over a second between taps that must each start a
 * screen. Each test opens the main screen for one account and closes it in tearDown.
 */
package com.cyvivo.msyk.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivo.icometer.GoutersShout;
import com.cyvivo.msyk.AppRun;
import com.cyvivo.msyk.MainScreen;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.global.HttpConfig;
import com.cyvivo.msyk.login.LoginApi;
import com.cyvivo.msyk.login.ui.IdealLoginActivity;
import com.cyvivo.msyk.ui.SlidingTabLayout;
import com.cyvivo.msyk.ui.activity.AboutUsActivity;
import com.cyvivo.msyk.ui.activity.ContactUsActivity;
import com.cyvivo.msyk.ui.activity.ContentActivity;
import com.cyvivo.msyk.ui.activity.UserCenterActivity;
import com.cyvivo.msyk.ui.activity.VIPActivity;
import com.peldetro.base.utils.SharedUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyvivo.msyk.MainScreen.idle;
import static com.cyvivo.msyk.MainScreen.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    /**
     * Set once parent_t2 has been added to the server, so later runs of that test in the same
     * class reuse the account instead of adding it again.
     */
    private static boolean parentAdded;

    @After
    public void tearDown() {
        MainScreen.close();
    }

    /**
     * Clicks tab 3 and runs the main looper once, so the user fragment is shown before rv_user is
     * looked up.
     */
    private static RecyclerView userTab(ContentActivity main) {
        ((SlidingTabLayout) main.findViewById(R.id.tab_layout)).getChildAt(3).performClick();
        idle(0);
        return main.findViewById(R.id.rv_user);
    }

    private static void tapRow(RecyclerView rows, int i) {
        // The row must already be bound: findViewHolderForAdapterPosition returns null for an
        // unbound position, and this line would then throw.
        rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_root).performClick();
    }

    /** The screen the app started last, created as Android would (null: none). */
    private static Activity started() throws ClassNotFoundException {
        // Each call takes one intent off the queue of started activities, so calling twice for one
        // start gives null the second time.
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : AppRun.start(intent);
    }

    /** The rows of a list screen as "title=content". */
    private static String rows(Activity screen, int list) {
        RecyclerView rv = screen.findViewById(list);
        StringBuilder out = new StringBuilder();
        // Reads every adapter item, so all rows must be bound on screen. Two rows give, for
        // example, "a=b;c=d;" with a trailing semicolon.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            android.view.View row = rv.findViewHolderForAdapterPosition(i).itemView;
            out.append(((TextView) row.findViewById(R.id.tv_title)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.tv_content)).getText()).append(';');
        }
        return out.toString();
    }

    @Test
    public void userTabShowsTheUserAndOpensItsScreens() throws Exception {
        ContentActivity main = MainScreen.open("teacher01");
        RecyclerView rows = userTab(main);
        assertEquals("当前版本：1.0.0", ((TextView) main.findViewById(R.id.tv_app_version_value)).getText().toString());
        assertEquals("张老师", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("账号：teacher01", ((TextView) main.findViewById(R.id.tv_user)).getText().toString());
        ImageView head = main.findViewById(R.id.iv_head_pic);
        int disc = java.awt.Color.getHSBColor((1001 * 0.137f) % 1f, 0.5f, 0.9f).getRGB();  // the stand-in's avatar of 1001
        // Polls until the avatar is a BitmapDrawable whose pixel (32, 32) equals disc. disc's hue
        // is 1001 * 0.137 = 137.137, mod 1 = 0.137, with saturation 0.5 and brightness 0.9.
        AppRun.until(() -> head.getDrawable() instanceof BitmapDrawable                 // getAvatar, then the image by Glide
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(32, 32) == disc);

        assertEquals(2, rows.getAdapter().getItemCount());           // free VIP: no VIP row
        // Row 0 opens AboutUsActivity, whose texts include about_us_text.
        tapRow(rows, 0);
        Activity about = started();
        assertTrue(about instanceof AboutUsActivity);
        assertTrue(AppRun.texts(about).contains(about.getString(R.string.about_us_text)));
        tapRow(rows, 1);                                              // within a second: ignored
        // This header click also comes soon after the row 0 tap, and neither click starts a
        // screen, so started() finds no intent.
        main.findViewById(R.id.ll_user).performClick();
        assertNull(started());
        Thread.sleep(1100);                                           // the app reads the wall clock
        tapRow(rows, 1);
        Activity contact = started();
        // Another second is waited out before the header click, because it follows the contact row
        // tap.
        Thread.sleep(1100);
        main.findViewById(R.id.ll_user).performClick();
        Activity centre = started();
        assertTrue(contact instanceof ContactUsActivity);
        assertTrue(centre instanceof UserCenterActivity);

        RecyclerView contacts = contact.findViewById(R.id.rv_contact);
        String[] names = contact.getResources().getStringArray(R.array.contact_item_name);
        String[] numbers = contact.getResources().getStringArray(R.array.contact_item_num);
        assertEquals(names.length, contacts.getAdapter().getItemCount());
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first two contact rows are checked. Each copy click puts that number on the
        // clipboard and toasts it with the copied-to-clipboard prefix.
        for (int i = 0; i < 2; i++) {
            android.view.View row = contacts.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            assertEquals(numbers[i], ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
            row.findViewById(R.id.tv_copy).performClick();
            assertEquals(numbers[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("已复制到剪贴板：" + numbers[i], ShadowToast.getTextOfLatestToast());
        }
        // The user centre lists the login, the identity label and the phone number, in that order.
        assertEquals("姓名=teacher01;身份=老师;手机号=13800000001;", rows(centre, R.id.rv_user_center));
    }

    @Test
    public void payingStudentHasTheVipRow() throws Exception {
        ContentActivity main = MainScreen.open("student01");
        RecyclerView rows = userTab(main);
        // A paying student gets a third row, the VIP row, which opens VIPActivity loading VIP_URL.
        assertEquals(3, rows.getAdapter().getItemCount());
        tapRow(rows, 2);
        Activity vip = started();
        assertTrue(vip instanceof VIPActivity);
        assertEquals(HttpConfig.VIP_URL, page(vip.findViewById(R.id.wvl_vip)).getLastLoadedUrl());
        // Waits past the one-second guard so the header click after the VIP tap is not ignored.
        Thread.sleep(1100);
        main.findViewById(R.id.ll_user).performClick();
        assertEquals("姓名=student01;身份=学生;手机号=13950000002;", rows(started(), R.id.rv_user_center));
    }

    @Test
    public void userCentreForAnotherIdentityWithoutPhone() throws Exception {
        if (!parentAdded) {
            // The account has a null phone and identity 7, which the user centre shows as the
            // other-identity label and the no-phone text.
            AppRun.server().addAccount("parent_t2", "123456", null, 7, "赵家长", 102, "高一(2)班");
            parentAdded = true;
        }
        ContentActivity main = MainScreen.open("parent_t2");
        userTab(main);
        main.findViewById(R.id.ll_user).performClick();
        assertEquals("姓名=parent_t2;身份=其他;手机号=未绑定手机号;", rows(started(), R.id.rv_user_center));
    }

    @Test
    public void logoutAsksThenClearsTheAccountAndShowsTheLogin() throws Exception {
        ContentActivity main = MainScreen.open("teacher01");
        userTab(main);
        main.findViewById(R.id.tv_logout).performClick();
        // The logout click asks first; the negative button must leave the login data, the saved
        // user and the screen as they were.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您要退出吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertNotNull(LoginApi.getInstance().getCanLoginBean());
        assertNotNull(SharedUtils.getUserFromShared());
        assertFalse(main.isFinishing());

        // Waits past the one-second guard so the second logout click is not ignored.
        Thread.sleep(1100);
        GoutersShout pushes = GoutersShout.getInstance();
        main.findViewById(R.id.tv_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One second of looper time for the logout work. It clears the login data and the saved
        // user, replaces the push client, clears HEAD_URL, finishes the screen and starts
        // IdealLoginActivity.
        idle(1000);
        assertNull(LoginApi.getInstance().getCanLoginBean());        // no saved account to log in with
        assertNull(SharedUtils.getUserFromShared());
        assertNotSame(pushes, GoutersShout.getInstance());
        assertNull(HttpConfig.HEAD_URL);
        assertTrue(main.isFinishing());
        assertTrue(started() instanceof IdealLoginActivity);
    }
}
