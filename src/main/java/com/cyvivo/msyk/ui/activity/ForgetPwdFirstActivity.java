/*
 * First step of password recovery. It validates the phone number, asks ForgetPwdApi to check the
 * user, and later submits the entered code together with a flag received meanwhile. Results arrive
 * as main-looper messages to a DispenseRunnable. FORGET_PWD_FLAG stores the flag, and FORGET_SEND
 * either starts a 60-second countdown on the send button or re-enables it. The next-step button
 * passes flag, code and phone to checkVcode.
 */
package com.cyvivo.msyk.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.base.mod.DispenseRunnable;
import com.peldetro.base.utils.ToastUtils;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.global.ForgetPwdApi;
import com.cyvivo.msyk.global.HandlerConfig;
import com.cyvivo.msyk.login.listener.LoginFocusChangeListener;
import com.cyvivo.msyk.login.listener.LoginTextWatchListener;
import com.cyvivo.msyk.login.util.TimerCount;
import com.cyvivo.msyk.utils.CheckPhoneUtils;

import java.util.ArrayList;

/**
 * 忘记密码 - 第一步  发送手机验证码
 *
 */

public class ForgetPwdFirstActivity extends WhiteActivity {
    private TextView mTvSendMsg;
    private TimerCount mTimerCount;
    private AutoCompleteTextView mInputPhone;
    private AutoCompleteTextView mInputMsgChecker;
    private TextView mTvNextStep;
    /**
     * Stays empty until a FORGET_PWD_FLAG message arrives; a next-step tap before that sends
     * checkVcode an empty flag.
     */
    private String flag = "";
    private DispenseRunnable mDispenseRunnable;
    private ImageView mIvCross;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_first);

        findViewById(R.id.ib_back).setOnClickListener(v -> finish());

        mInputPhone = findViewById(R.id.et_input_phone);

        mInputMsgChecker = findViewById(R.id.et_input_msg_checker);

        mTvSendMsg = findViewById(R.id.tv_send_msg);

        mDispenseRunnable = new DispenseRunnable() {

            @Override
            protected ArrayList<Integer> initMsgIds() {
                ArrayList<Integer> msgIds = new ArrayList<>();
                msgIds.add(HandlerConfig.FORGET_PWD_FLAG);
                msgIds.add(HandlerConfig.FORGET_SEND);
                return msgIds;
            }

            @Override
            protected void runByMessage(Message msg) {
                switch (msg.what) {
                    case HandlerConfig.FORGET_PWD_FLAG:
                        // msg.obj must be a String here, or the cast throws ClassCastException.
                        flag = (String) msg.obj;
                        break;
                    case HandlerConfig.FORGET_SEND:
                        // true starts a TimerCount of 60000 ms with 1000 ms ticks on the send
                        // button. false re-enables the button so the user can request again.
                        if ((boolean) msg.obj) {
                            mTimerCount = new TimerCount(ForgetPwdFirstActivity.this, mTvSendMsg, 60 * 1000, 1000);
                            mTimerCount.start();

                        } else {
                            mTvSendMsg.setEnabled(true);
                        }
                        break;
                }
            }
        };
        mTvSendMsg.setOnClickListener(v -> {
            String phone = mInputPhone.getText().toString();
            // An empty field shows input_correct_tel, and a malformed number shows
            // tel_error_format. Only a number that passes CheckPhoneUtils disables the button and
            // calls checkUser. The button stays disabled until a FORGET_SEND message either
            // re-enables it or starts the countdown.
            if (!phone.equals("")) {
                if (CheckPhoneUtils.isPhoneNumber(phone)) {
                    mTvSendMsg.setEnabled(false);
                    ForgetPwdApi.getInstance().checkUser(phone);
                } else {
                    showToast(getString(R.string.tel_error_format));
                }

            } else {
                showToast(getString(R.string.input_correct_tel));
            }
        });

        mTvNextStep = findViewById(R.id.next_step);
        mTvNextStep.setOnClickListener(v -> {
            String phone = mInputPhone.getText().toString();
            String msgCode = mInputMsgChecker.getText().toString();
            // Only emptiness is checked here. The phone sent is whatever the field holds at the
            // moment of the tap.
            if (phone.equals("")) {
                showToast(getString(R.string.input_correct_tel));

            } else if (msgCode.equals("")) {
                showToast(getString(R.string.input_correct_check_num));

            } else {
                ForgetPwdApi.getInstance().checkVcode(flag, msgCode, phone);
            }
        });

        mIvCross = findViewById(R.id.iv_cross);
        // Both listeners receive the phone field together with the cross icon.
        mInputPhone.setOnFocusChangeListener(new LoginFocusChangeListener(mInputPhone, mIvCross));
        mInputPhone.addTextChangedListener(new LoginTextWatchListener(mInputPhone, mIvCross));
    }

    @Override
    protected void onDestroy() {
        // Releases the message handler so it no longer receives 114 or 115, and stops the countdown.
        mDispenseRunnable.clearMemory();
        // mTimerCount is still null if no send ever succeeded, hence the check.
        if (mTimerCount != null) {
            mTimerCount.cancel();
        }
        super.onDestroy();
    }

    private void showToast(String msg) {
        ToastUtils.showInfoToast(msg);
    }
}
