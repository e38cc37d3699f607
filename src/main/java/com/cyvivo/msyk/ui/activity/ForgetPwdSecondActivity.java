/*
 * Second step of password recovery. It takes the new password twice and, once both pass the
 * checks, sends it to ForgetPwdApi together with the flag and phone number from the intent extras.
 * Each password field has its own cross icon, wired through LoginFocusChangeListener and
 * LoginTextWatchListener.
 */
package com.cyvivo.msyk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.base.utils.ToastUtils;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.global.ForgetPwdApi;
import com.cyvivo.msyk.login.listener.LoginFocusChangeListener;
import com.cyvivo.msyk.login.listener.LoginTextWatchListener;

/**
 * 忘记密码 - 第二步  输入新密码
 *
 */
public class ForgetPwdSecondActivity extends WhiteActivity {
    private AutoCompleteTextView mEtInputPwd1;
    private AutoCompleteTextView mEtInputPwd2;
    private TextView mTvNextStep;
    private ImageView mIvCross1,mIvCross2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_second);
        Intent intent = getIntent();
        // flag and tel are passed to setNewPwd as they are, and either is null if the launching
        // intent did not set it.
        final String flag = intent.getStringExtra("flag");
        final String tel = intent.getStringExtra("tel");
        mEtInputPwd1 = findViewById(R.id.et_input_pwd1);
        mEtInputPwd2 = findViewById(R.id.et_input_pwd2);

        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        mTvNextStep = findViewById(R.id.next_step);
        mTvNextStep.setOnClickListener(v -> {
            String newPwd1 = mEtInputPwd1.getText().toString();
            String newPwd2 = mEtInputPwd2.getText().toString();
            // The checks run in order and stop at the first failure: empty first field, empty
            // second field, either one shorter than 6 characters, then a mismatch. For example,
            // "abc123" and "abc124" pass the length check and are rejected as different. Only
            // matching passwords of 6 or more characters reach setNewPwd.
            if (newPwd1.equals("")) {
                showToast(getString(R.string.login_input_pwd));

            } else if (newPwd2.equals("")) {
                showToast(getString(R.string.login_input_pwd_again));

            } else {
                if (newPwd1.length() < 6 || newPwd2.length() < 6) {
                    showToast(getString(R.string.login_pwd_error_count));
                } else {
                    if (!newPwd1.equals(newPwd2)) {
                        showToast(getString(R.string.login_pwd_different));

                    } else {
                        ForgetPwdApi.getInstance().setNewPwd(flag, newPwd1, tel);
                    }
                }

            }
        });
        mIvCross1 = findViewById(R.id.iv_cross);
        mEtInputPwd1.setOnFocusChangeListener(new LoginFocusChangeListener(mEtInputPwd1, mIvCross1));
        mEtInputPwd1.addTextChangedListener(new LoginTextWatchListener(mEtInputPwd1, mIvCross1));

        // The second field uses its own icon, iv_cross_2, so each field's listeners drive only
        // their own cross.
        mIvCross2 = findViewById(R.id.iv_cross_2);
        mEtInputPwd2.setOnFocusChangeListener(new LoginFocusChangeListener(mEtInputPwd2, mIvCross2));
        mEtInputPwd2.addTextChangedListener(new LoginTextWatchListener(mEtInputPwd2, mIvCross2));

    }

    private void showToast(String msg) {
        ToastUtils.showInfoToast(msg);
    }
}
