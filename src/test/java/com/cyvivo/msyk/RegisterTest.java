/*
 * Walks the sign-up flow from RegisterFirstActivity through RegisterSecondActivity and
 * ChooseIdentityActivity to the login screen, checking that each hand-off intent carries the phone
 * as its "tel" extra. checkCode types a phone and requests a code, the test reads the code the
 * server recorded for that phone and types it back, and next asserts the next started intent
 * before starting it. The first test takes the straight path as a student and logs in. The second
 * triggers each rejection toast in turn, then registers with no identity picked.
 */
package com.cyvivo.msyk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cyvivo.msyk.login.ui.IdealLoginActivity;
import com.cyvivo.msyk.ui.activity.ChooseIdentityActivity;
import com.cyvivo.msyk.ui.activity.ContentActivity;
import com.cyvivo.msyk.ui.activity.RegisterFirstActivity;
import com.cyvivo.msyk.ui.activity.RegisterSecondActivity;
import com.peldetro.base.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RegisterFirstActivity -> RegisterSecondActivity -> ChooseIdentityActivity -> login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Builds the toast shown after a code is sent, with the middle of the phone masked:
     * "13800000001" gives characters 0 to 2, "138", then "****", then from index 7 on, "0001". The
     * phone needs at least seven characters.
     */
    private static String sent(String phone) {
        return "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Takes the next started intent, asserts its target class and its "tel" extra, then starts it
     * so the caller can drive that screen.
     */
    private static Activity next(Class<? extends Activity> expected, String tel) throws Exception {
        Intent intent = AccountSteps.nextIntent();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertEquals(tel, intent.getStringExtra("tel"));
        return AppRun.start(intent);
    }

    /**
     * Requests a code for the phone, then waits until the send button reads a seconds countdown
     * such as "60s". It also checks that the button is disabled, so no second request can go out
     * while the countdown runs.
     */
    private static Activity checkCode(Activity first, BackendStandIn server, String phone) {
        AccountSteps.type(first, R.id.et_input_phone, phone);
        AccountSteps.tap(first, R.id.tv_send_msg, sent(phone));
        TextView send = first.findViewById(R.id.tv_send_msg);
        AppRun.until(() -> send.getText().toString().matches("\\d+s")); // message 113: the countdown
        assertFalse(send.isEnabled());
        return first;
    }

    /**
     * Picking rb_student gives identity 6 after login, where the other test, which leaves the
     * choice alone, ends with 5.
     */
    @Test
    public void newStudentRegistersThenLogsInWithThePhone() throws Exception {
        BackendStandIn server = AppRun.server();
        String phone = AccountSteps.freshPhone(5);
        Activity first = checkCode(Robolectric.buildActivity(RegisterFirstActivity.class).setup().get(), server, phone);
        AccountSteps.type(first, R.id.et_input_msg_checker, server.lastCode(phone));
        first.findViewById(R.id.next_step).performClick();
        Activity second = next(RegisterSecondActivity.class, phone);
        AccountSteps.type(second, R.id.et_input_pwd1, "abc123");
        AccountSteps.type(second, R.id.et_input_pwd2, "abc123");
        second.findViewById(R.id.next_step).performClick();
        Activity choose = next(ChooseIdentityActivity.class, phone);
        choose.findViewById(R.id.rb_student).performClick();
        AccountSteps.tap(choose, R.id.start_journey, "注册成功");
        assertEquals("the password goes over TLS", "https", server.schemeOf("/peldetro_yy/sysregist/register"));
        // The login screen gets the phone in "tel" and shows it already filled into the user
        // field.
        Activity login = next(IdealLoginActivity.class, phone);
        assertEquals(phone, AccountSteps.text(login, R.id.login_user_auto));
        AccountSteps.type(login, R.id.login_pwd_auto, "abc123");
        AccountSteps.tap(login, R.id.login_button, "登录成功");
        AccountSteps.assertOpens(ContentActivity.class);
        assertEquals(6, BaseApplication.getInstance().getUserBean().getIdentity());

        // The first screen still exists after the flow. Running the main looper 61 seconds ahead
        // ends its countdown: the button reads "获取验证码" again and is enabled.
        TextView send = first.findViewById(R.id.tv_send_msg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    /**
     * Each tap is expected to raise a toast naming the first rule broken. assertNothingStarted
     * shows that a refused step stays on its screen.
     */
    @Test
    public void phoneAndCodeChecksPasswordRulesAndTeacherByDefault() throws Exception {
        BackendStandIn server = AppRun.server();
        Activity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
        TextView send = first.findViewById(R.id.tv_send_msg);
        AccountSteps.tap(first, R.id.tv_send_msg, "请输入手机号");
        AccountSteps.tap(first, R.id.next_step, "请输入手机号");
        AccountSteps.type(first, R.id.et_input_phone, "12345678901");
        AccountSteps.tap(first, R.id.tv_send_msg, "手机号格式不正确");
        AccountSteps.type(first, R.id.et_input_phone, "13800000001"); // teacher01's
        // A phone that already has an account is refused, and the server records no code for it.
        AccountSteps.tap(first, R.id.tv_send_msg, "该手机号已被注册");
        // The refusal only comes back later, so the test waits for the button to be enabled again
        // before going on.
        AppRun.until(send::isEnabled);
        assertNull(server.lastCode("13800000001"));

        String phone = AccountSteps.freshPhone(2);
        checkCode(first, server, phone);
        AccountSteps.tap(first, R.id.next_step, "请输入验证码");
        // Appending "0" makes the typed code differ from the one recorded, which is refused as a
        // wrong code.
        AccountSteps.type(first, R.id.et_input_msg_checker, server.lastCode(phone) + "0");
        AccountSteps.tap(first, R.id.next_step, "验证码错误");
        AccountSteps.assertNothingStarted();
        AccountSteps.type(first, R.id.et_input_msg_checker, server.lastCode(phone));
        first.findViewById(R.id.next_step).performClick();

        Activity second = next(RegisterSecondActivity.class, phone);
        AccountSteps.tap(second, R.id.next_step, "请输入密码");
        // The password checks run in a fixed order: first pwd1 empty, then pwd2 empty, then
        // length, then mismatch. So "abc" (3 characters, under 6) fails on length before the two
        // fields are compared.
        AccountSteps.type(second, R.id.et_input_pwd1, "abc");
        AccountSteps.tap(second, R.id.next_step, "请再次输入密码");
        AccountSteps.type(second, R.id.et_input_pwd2, "abcdef");
        AccountSteps.tap(second, R.id.next_step, "密码长度不能少于6位");
        // "abcdeg" against "abcdef" passes the length check and fails only because the fields
        // differ.
        AccountSteps.type(second, R.id.et_input_pwd1, "abcdeg");
        AccountSteps.tap(second, R.id.next_step, "两次输入的密码不一致");
        AccountSteps.assertNothingStarted();
        AccountSteps.type(second, R.id.et_input_pwd1, "abcdef");
        second.findViewById(R.id.next_step).performClick();

        Activity choose = next(ChooseIdentityActivity.class, phone);
        // No identity is tapped here, so the default applies, which the last assertion shows as 5.
        AccountSteps.tap(choose, R.id.start_journey, "注册成功");
        Activity login = next(IdealLoginActivity.class, phone);
        // A second tap on the identity screen fails, because the server now has an account for
        // this phone.
        AccountSteps.tap(choose, R.id.start_journey, "注册失败"); // the phone is taken now
        AccountSteps.type(login, R.id.login_pwd_auto, "abcdef");
        AccountSteps.tap(login, R.id.login_button, "登录成功");
        assertEquals(5, BaseApplication.getInstance().getUserBean().getIdentity());
    }
}
