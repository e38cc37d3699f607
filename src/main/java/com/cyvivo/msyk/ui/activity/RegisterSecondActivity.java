/*
 * Collects a value typed twice, checks it, and forwards it to ChooseIdentityActivity together with
 * the phone number received from the previous screen. Each field has its own clear icon wired
 * through the login focus and text listeners.
 */
package com.cyvivo.msyk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.base.utils.ToastUtils;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.login.listener.LoginFocusChangeListener;
import com.cyvivo.msyk.login.listener.LoginTextWatchListener;

public class RegisterSecondActivity extends WhiteActivity {

    private AutoCompleteTextView mEtInputPwd1;
    private AutoCompleteTextView mEtInputPwd2;

    private TextView mTvNextStep;
    private ImageView mIvCross1;
    private ImageView mIvCross2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_second);

        // The tel extra is not checked here; it is passed on unchanged, null included, in the
        // intent built below.
        String tel = getIntent().getStringExtra("tel");

        mEtInputPwd1 = findViewById(R.id.et_input_pwd1);
        mEtInputPwd2 = findViewById(R.id.et_input_pwd2);

        findViewById(R.id.ib_back).setOnClickListener(v -> {
            finish();
        });

        mTvNextStep = findViewById(R.id.next_step);
        // Checks run in order and only the first failing one shows a toast: empty first entry,
        // empty second entry, either shorter than 6 characters, then mismatch. For example,
        // "abc12" typed twice fails on length, while "abcdef" and "abcdeg" pass the length check
        // and fail on mismatch.
        mTvNextStep.setOnClickListener(v -> {
            String pwd1 = mEtInputPwd1.getText().toString();
            String pwd2 = mEtInputPwd2.getText().toString();
            if (pwd1.equals("")) {
                showToast(getString(R.string.login_input_pwd));
            } else if (pwd2.equals("")) {
                showToast(getString(R.string.login_input_pwd_again));
            } else if (pwd1.length() < 6 || pwd2.length() < 6) {
                showToast(getString(R.string.login_pwd_error_count));
            }else if (!pwd1.equals(pwd2)) {
                showToast(getString(R.string.login_pwd_different));
            } else {
                // finish is not called, so this activity stays on the back stack beneath the next
                // screen.
                Intent intent = new Intent(this, ChooseIdentityActivity.class);
                intent.putExtra("pwd", pwd1);
                intent.putExtra("tel",tel);
                startActivity(intent);
            }
        });

        mIvCross1 = findViewById(R.id.iv_cross);
        mEtInputPwd1.setOnFocusChangeListener(new LoginFocusChangeListener(mEtInputPwd1, mIvCross1));
        mEtInputPwd1.addTextChangedListener(new LoginTextWatchListener(mEtInputPwd1, mIvCross1));

        mIvCross2 = findViewById(R.id.iv_cross_2);
        mEtInputPwd2.setOnFocusChangeListener(new LoginFocusChangeListener(mEtInputPwd2, mIvCross2));
        mEtInputPwd2.addTextChangedListener(new LoginTextWatchListener(mEtInputPwd2, mIvCross2));
    }

    private void showToast(String msg) {
        ToastUtils.showInfoToast(msg);
    }
}
