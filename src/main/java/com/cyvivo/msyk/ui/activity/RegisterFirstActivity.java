/*
 * Handles the first registration step: checking a phone number, requesting a verification code and
 * submitting it. Tapping the send label validates the number locally, disables the label and calls
 * RegisterApi. The answer comes back later as a REGISTER_SEND message to the DispenseRunnable,
 * which either starts a 60-second countdown on the label or re-enables it. The next-step label
 * only checks that both fields are non-empty before passing them to RegisterApi.checkNum.
 * onDestroy releases the dispatcher and any running countdown.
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
import com.cyvivo.msyk.global.HandlerConfig;
import com.cyvivo.msyk.global.RegisterApi;
import com.cyvivo.msyk.login.listener.LoginFocusChangeListener;
import com.cyvivo.msyk.login.listener.LoginTextWatchListener;
import com.cyvivo.msyk.login.util.TimerCount;
import com.cyvivo.msyk.utils.CheckPhoneUtils;

import java.util.ArrayList;

public class RegisterFirstActivity extends WhiteActivity {

    private AutoCompleteTextView mInputPhone;
    private AutoCompleteTextView mInputMsgChecker;
    private TextView mTvSendMsg;
    private TimerCount mTimerCount;
    private DispenseRunnable mDispenseRunnable;
    private TextView mTvNextStep;
    private ImageView mIvCross;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_first);

        findViewById(R.id.ib_back).setOnClickListener(v -> {
            finish();
        });

        mInputPhone = findViewById(R.id.et_input_phone);
        mInputMsgChecker = findViewById(R.id.et_input_msg_checker);
        mTvSendMsg = findViewById(R.id.tv_send_msg);
        // Receives messages posted elsewhere in the app. initMsgIds lists the message ids it is
        // set up for, here only REGISTER_SEND.
        mDispenseRunnable = new DispenseRunnable() {
            @Override
            protected ArrayList<Integer> initMsgIds() {
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(HandlerConfig.REGISTER_SEND);
                return ids;
            }

            @Override
            protected void runByMessage(Message msg) {
                switch (msg.what) {
                    // result of the phone number check
                    case HandlerConfig.REGISTER_SEND:
                        // The sender must attach a Boolean as msg.obj. True starts a countdown of
                        // 60000 ms in 1000 ms ticks (60 ticks) on the send label. False re-enables
                        // the label so the user can retry.
                        if ((Boolean) msg.obj) {
                            //发送成功
                            mTimerCount = new TimerCount(RegisterFirstActivity.this, mTvSendMsg, 60000L, 1000L);
                            mTimerCount.start();
                        } else {
                            //发送失败
                            mTvSendMsg.setEnabled(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Empty input and a malformed number are rejected with different toasts. Only a number
        // passing CheckPhoneUtils disables the label, which stays disabled until the REGISTER_SEND
        // result arrives, so one tap sends one request.
        mTvSendMsg.setOnClickListener(v -> {
            String inputPhone = mInputPhone.getText().toString();
            if (!inputPhone.equals("")) {
                if (CheckPhoneUtils.isPhoneNumber(inputPhone)) {//符合要求
                    mTvSendMsg.setEnabled(false);
                    RegisterApi.getInstance().checkTelNum(inputPhone);
                } else {
                    showToast(getString(R.string.tel_error_format));
                }
            } else {
                showToast(getString(R.string.input_correct_tel));
            }
        });

        //下一步
        mTvNextStep = findViewById(R.id.next_step);
        // Fields are checked phone first, so with both empty only the phone toast shows. The
        // code's format is not checked locally.
        mTvNextStep.setOnClickListener(v -> {
            String inputPhone = mInputPhone.getText().toString();
            String inputCheckNum = mInputMsgChecker.getText().toString();
            if (inputPhone.equals("")) {
                showToast(getString(R.string.input_correct_tel));
            } else if (inputCheckNum.equals("")) {
                showToast(getString(R.string.input_correct_check_num));
            } else {//可以提交信息
                RegisterApi.getInstance().checkNum(inputPhone, inputCheckNum);
            }
        });

        //X Button:Cross
        mIvCross = findViewById(R.id.iv_cross);
        mInputPhone.setOnFocusChangeListener(new LoginFocusChangeListener(mInputPhone, mIvCross));
        mInputPhone.addTextChangedListener(new LoginTextWatchListener(mInputPhone, mIvCross));

    }

    @Override
    protected void onDestroy() {
        // Releases the DispenseRunnable created in onCreate and stops the countdown when this
        // activity goes away.
        mDispenseRunnable.clearMemory();
        // The countdown exists only after a successful send result, so it can still be null here.
        if (mTimerCount != null) {
            mTimerCount.cancel();
        }
        super.onDestroy();
    }


    /**
     * Wraps ToastUtils so every message on this screen uses the info style.
     */
    private void showToast(String msg) {
        ToastUtils.showInfoToast(msg);
    }
}
