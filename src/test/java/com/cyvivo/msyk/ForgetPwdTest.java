/*
 * Drives the forgotten-password flow through its screens against BackendStandIn. The first test
 * creates an account and asks for a code from the login screen. It enters the code the server last
 * issued and sets a new password containing #. It then checks that the reset cannot be used twice,
 * that the login screen shows the phone, that the old password is refused and that the new one
 * logs in. The second test walks each input check on both screens, the server's unknown-user
 * answer, a wrong code and a reset without a verified code.
 */
package com.cyvivo.msyk;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvivo.msyk.login.ui.IdealLoginActivity;
import com.cyvivo.msyk.ui.activity.ContentActivity;
import com.cyvivo.msyk.ui.activity.ForgetPwdFirstActivity;
import com.cyvivo.msyk.ui.activity.ForgetPwdSecondActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ForgetPwdFirstActivity -> ForgetPwdSecondActivity -> setNewPassWord -> login screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

    /**
     * Shared first step: after the code-sent toast, waits for the button to show digits followed
     * by s, the countdown. It also checks the button is disabled, so it cannot resend during the
     * countdown.
     */
    private static void sendCode(Activity first, String phone) {
        AccountSteps.type(first, R.id.et_input_phone, phone);
        AccountSteps.tap(first, R.id.tv_send_msg, "验证码已发送");
        TextView send = first.findViewById(R.id.tv_send_msg);
        AppRun.until(() -> send.getText().toString().matches("\\d+s")); // message 114: the countdown
        assertFalse(send.isEnabled());
    }

    @Test
    public void newPasswordLogsInAndTheOldOneFails() throws Exception {
        BackendStandIn server = AppRun.server();
        // Fourth digit 3 picks a province through freshPhone, and the serial makes the number new
        // to the server.
        String phone = AccountSteps.freshPhone(3);
        server.addAccount("f" + phone, "123456", phone, 6, "孙同学", 9, "一班");
        Activity login = Robolectric.buildActivity(IdealLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Activity first = AppRun.next();
        assertTrue(first instanceof ForgetPwdFirstActivity);
        sendCode(first, phone);
        // lastCode returns the code the server issued for this phone, standing in for the SMS a
        // user would read.
        AccountSteps.type(first, R.id.et_input_msg_checker, server.lastCode(phone));
        first.findViewById(R.id.next_step).performClick();
        Intent toSecond = AccountSteps.nextIntent();
        assertEquals(ForgetPwdSecondActivity.class.getName(), toSecond.getComponent().getClassName());
        // The second screen is created from the very intent the first one started, so it carries
        // whatever that screen passed on.
        Activity second = AppRun.start(toSecond);
        AccountSteps.type(second, R.id.et_input_pwd1, "River#5151"); // sent encoded, not cut at #
        AccountSteps.type(second, R.id.et_input_pwd2, "River#5151");
        AccountSteps.tap(second, R.id.next_step, "密码修改成功");
        assertEquals("the password goes over TLS", "https", server.schemeOf("/app_yy/admin/new_base/rePwd/setNewPassWord"));
        Intent toLogin = AccountSteps.nextIntent();
        assertEquals(IdealLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        AccountSteps.tap(second, R.id.next_step, "密码重置失败"); // the reset is used up

        Activity again = AppRun.start(toLogin);
        // The intent started by the reset screen makes the login screen show the phone as the
        // account.
        assertEquals(phone, AccountSteps.text(again, R.id.login_user_auto));
        AccountSteps.type(again, R.id.login_pwd_auto, "123456");
        AccountSteps.tap(again, R.id.login_button, "密码错误");
        AccountSteps.type(again, R.id.login_pwd_auto, "River#5151");
        AccountSteps.tap(again, R.id.login_button, "登录成功");
        AccountSteps.assertOpens(ContentActivity.class);
    }

    @Test
    public void unknownUserWrongCodeAndPasswordRules() throws Exception {
        AppRun.server();
        Activity first = Robolectric.buildActivity(ForgetPwdFirstActivity.class).setup().get();
        TextView send = first.findViewById(R.id.tv_send_msg);
        AccountSteps.tap(first, R.id.tv_send_msg, "请输入手机号");
        // Ten digits, where freshPhone makes eleven, so the format check rejects the number before
        // the user check.
        AccountSteps.type(first, R.id.et_input_phone, "1395000000");
        AccountSteps.tap(first, R.id.tv_send_msg, "手机号格式不正确");
        AccountSteps.type(first, R.id.et_input_phone, AccountSteps.freshPhone(1));
        AccountSteps.tap(first, R.id.tv_send_msg, "该用户不存在"); // the server's text
        // The button is usable again after the server's refusal, which shows no countdown was left
        // running.
        AppRun.until(send::isEnabled);

        // The countdown wait inside sendCode shows the code really went out for a known account.
        sendCode(first, "13950000002"); // student01
        AccountSteps.tap(first, R.id.next_step, "请输入验证码");
        AccountSteps.type(first, R.id.et_input_msg_checker, "1234567");
        AccountSteps.tap(first, R.id.next_step, "验证码错误");
        AccountSteps.assertNothingStarted();

        // Opens the second screen directly with a flag that no verification produced. This shows
        // the final request fails even after every local check passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPwdSecondActivity.class)
                .putExtra("flag", "not-verified").putExtra("tel", "13950000002");
        Activity second = AppRun.start(intent);
        AccountSteps.tap(second, R.id.next_step, "请输入密码");
        // The checks fire in this order: empty first field, empty second field, length under 6
        // (abc has 3), then mismatch. Only the last tap passes all of them.
        AccountSteps.type(second, R.id.et_input_pwd1, "abc");
        AccountSteps.tap(second, R.id.next_step, "请再次输入密码");
        AccountSteps.type(second, R.id.et_input_pwd2, "abcdef");
        AccountSteps.tap(second, R.id.next_step, "密码长度不能少于6位");
        AccountSteps.type(second, R.id.et_input_pwd1, "abcdeg");
        AccountSteps.tap(second, R.id.next_step, "两次输入的密码不一致");
        AccountSteps.type(second, R.id.et_input_pwd1, "abcdef");
        AccountSteps.tap(second, R.id.next_step, "密码重置失败");
        AccountSteps.assertNothingStarted();
    }
}
