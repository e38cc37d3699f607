/*
 * Login screen that restores the most recent saved account, validates the typed user and password,
 * and submits them through LoginApi with this activity as the response listener. On success it
 * stores the returned user on the application and replaces this screen with ContentActivity. On
 * failure it shows a warning and resets the button. A handler subscription gives a second,
 * message-based route to the same outcomes. The back button first closes an open popup; otherwise
 * a second press within 1.5 seconds clears caches and kills the process.
 */
package com.cyvivo.msyk.login.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.config.Setting;
import com.peldetro.base.mod.DispenseRunnable;
import com.peldetro.base.mod.LoginBean;
import com.peldetro.base.mod.UserBean;
import com.peldetro.base.update.utils.FileUtils;
import com.peldetro.base.utils.SharedUtils;
import com.peldetro.base.utils.ToastUtils;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.login.LoginApi;
import com.cyvivo.msyk.login.config.HandlerConfig;
import com.cyvivo.msyk.login.jumping.JumpingBeans;
import com.cyvivo.msyk.login.listener.LoginFocusChangeListener;
import com.cyvivo.msyk.login.listener.LoginResponseListener;
import com.cyvivo.msyk.login.listener.LoginTextWatchListener;
import com.cyvivo.msyk.ui.activity.ContentActivity;
import com.cyvivo.msyk.ui.activity.ForgetPwdFirstActivity;
import com.cyvivo.msyk.ui.activity.RegisterFirstActivity;
import com.gyf.immersionbar.ImmersionBar;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class IdealLoginActivity extends AppCompatActivity implements LoginResponseListener {
    private static final String TAG = "Login";


    private AutoCompleteTextView mAutoUser;
    private AutoCompleteTextView mAutoPwd;
    private TextView mLoginButton;


    private ImageView mUserCross;
    private ImageView mPwdCross;

    private LinearLayout mUserView;
    private PopupWindow mPopupWindow;
    /**
     * Request handed to LoginApi. onCreate gives it a fixed server and system type, a history
     * entry may replace it, and it receives the user and password only after validation.
     */
    private LoginBean mLoginBean;
    private Context mContext;
    /**
     * Armed by the first back press and cleared 1.5 s later, so only a second press inside that
     * window quits.
     */
    private boolean backToQuit = false;
    private TextView mTvForgetPwd;

    private TextView mTvRegister;
    private JumpingBeans mJumpingBeans;

    private boolean isShowError;
    private long mLastImageDownClickTime;

    /**
     * Newest login history entry, index 0, when the history is not empty.
     */
    private LoginBean mLastLoginBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this)
                .statusBarColor(R.color.login_button_color)     //状态栏颜色，不写默认透明色
                .fitsSystemWindows(true)
                .init();

        setContentView(R.layout.activity_login);
        BaseApplication.getInstance().setMainConetxt(IdealLoginActivity.this);
        mContext = this;

        subscribeHandler();

        mAutoUser = findViewById(R.id.login_user_auto);
        mAutoPwd = findViewById(R.id.login_pwd_auto);
        mLoginButton = findViewById(R.id.login_button);
        // Lets the validation step move focus off the input fields, which hides both clear icons.
        mLoginButton.setFocusable(true);
        mUserCross = findViewById(R.id.login_user_cross);
        mPwdCross = findViewById(R.id.login_pwd_cross);
        mUserView = findViewById(R.id.login_user_layout);
        mTvForgetPwd = findViewById(R.id.tv_forget_pwd);
        mTvRegister = findViewById(R.id.register);
        // Default request. initView may swap it for a saved history bean, and the same server and
        // system type are then forced back onto that bean.
        mLoginBean = new LoginBean();
        mLoginBean.setServerAddress("http://www.server.example");
        mLoginBean.setSys_type(Setting.SYS_TYPE);
        // Must come after the lookups above, because initView reads every one of these views.
        initView();
    }

    private void initView() {
        List<LoginBean> loginBeanTable = SharedUtils.getLoginHistoryTable();
        if (loginBeanTable != null && loginBeanTable.size() > 0) {
            mLastLoginBean = loginBeanTable.get(0);
           updateUIByLoginBean(mLastLoginBean);

        }
        generateSpannableRegister();


        mAutoUser.setOnFocusChangeListener(new LoginFocusChangeListener(mAutoUser, mUserCross));
        mAutoPwd.setOnFocusChangeListener(new LoginFocusChangeListener(mAutoPwd, mPwdCross));
        mAutoUser.addTextChangedListener(new LoginTextWatchListener(mAutoUser, mUserCross));
        mAutoPwd.addTextChangedListener(new LoginTextWatchListener(mAutoPwd, mPwdCross));
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when both trimmed fields are non-empty. The in-progress
                // label and the animated dots stay until onLoginFailed resets them or a successful
                // login finishes the screen.
                if (getUIDataDoLogin()) {
                    mLoginButton.setText("登录中");
                    mJumpingBeans = JumpingBeans.with(mLoginButton)
                            .appendJumpingDots()
                            .build();

                    // The listener is set before doLogin so that the result callbacks reach this
                    // instance.
                    LoginApi.getInstance().setInterface(IdealLoginActivity.this);
                    LoginApi.getInstance().doLogin(mLoginBean);
                }
            }
        });

        mTvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IdealLoginActivity.this, ForgetPwdFirstActivity.class));
            }
        });

        // Runs last, so a phone number passed in the launching intent overrides the restored
        // history account and blanks its password.
        setDefault();
    }

    private void setDefault() {
        Intent intent = getIntent();
        String tel = intent.getStringExtra("tel");
       if(tel!=null&&!tel.equals("")) {
            mAutoUser.setText(tel);
            mAutoPwd.setText("");
       }
    }

    private void generateSpannableRegister() {
        String registerNow = getString(R.string.login_register_now);
        SpannableStringBuilder modifySb = new SpannableStringBuilder(registerNow);
        // The characters from index 5 to the end of the resource string become a green link to
        // registration with no underline. The first five characters stay plain text.
        modifySb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(IdealLoginActivity.this, RegisterFirstActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

        }, 5, registerNow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        modifySb.setSpan(new ForegroundColorSpan(Color.parseColor("#49b247")), 5, registerNow.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps, and the transparent
        // highlight hides the flash on press.
        mTvRegister.setMovementMethod(LinkMovementMethod.getInstance());
        mTvRegister.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mTvRegister.setText(modifySb);

    }


    private void updateUIByLoginBean(LoginBean loginBean) {

        if (loginBean != null) {
            mAutoUser.setText(loginBean.getUser());
            mAutoPwd.setText(loginBean.getPwd());

            mLoginBean = loginBean;

            // A saved entry may hold a different system type or server. Both are forced back to
            // the current values so the history bean can be sent as it is.
            if (mLoginBean.getSys_type() != Setting.SYS_TYPE) {
                mLoginBean.setSys_type(Setting.SYS_TYPE);
            }
            if (!mLoginBean.getServerAddress().equals("http://www.server.example"))
                mLoginBean.setServerAddress("http://www.server.example");
            // Puts the cursor after the restored user name.
            mAutoUser.setSelection(mAutoUser.getText().toString().length());
        }

    }


    private boolean getUIDataDoLogin() {
        // Input is trimmed, so " ab " is sent as "ab" and a password made only of spaces counts as
        // empty.
        String user = mAutoUser.getText().toString().trim();
        String pwd = mAutoPwd.getText().toString().trim();

        if (0 == user.length()) {
            ToastUtils.showInfoToast(mContext.getString(R.string.login_account_enter));
            // Moving focus to the button takes it off the fields, and LoginFocusChangeListener
            // then hides both clear icons.
            mLoginButton.requestFocus();
            isShowError = true;
            return false;
        } else {
            mAutoUser.setError(null, null);
        }
        if (0 == pwd.length()) {
            ToastUtils.showInfoToast(mContext.getString(R.string.login_pwd_enter));
            mLoginButton.requestFocus();
            isShowError = true;
            return false;
        } else {
            mAutoPwd.setError(null, null);
        }
        // Written only after both checks pass, so a rejected attempt leaves the bean unchanged.
        mLoginBean.setUser(user);
        mLoginBean.setPwd(pwd);
        return true;
    }

    @Override
    public void onBackPressed() {
        // A showing popup is dismissed and released, and that uses up this back press.
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                return;
            }
        }
        String cacheDir = String.valueOf(getExternalFilesDir("VideoCache"));
        // Second press inside the window: the video cache and download folders are deleted and the
        // process is killed.
        if (backToQuit) {
            backToQuit = false;
            FileUtils.deleteWebViewCache(cacheDir, true);
            FileUtils.deleteWebViewCache("/storage/emulated/0/edusoa/CloudClass/Download/", true);

            Process.killProcess(Process.myPid());
            super.onBackPressed();
        } else {
            backToQuit = true;
            ToastUtils.showInfoToast("再次点击退出");
            // Disarms the flag after 1500 ms, so a later press starts the two-press cycle again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backToQuit = false;
                }
            }, 1500);
        }
    }


    private void subscribeHandler() {
        // The anonymous DispenseRunnable lists its message ids in initMsgIds and handles them in
        // runByMessage. LOGIN_SUC opens ContentActivity and finishes this screen. LOGIN_FIAL casts
        // message.obj to a String and shows it as a warning.
        new DispenseRunnable() {
            @Override
            protected void runByMessage(Message message) {
                switch (message.what) {
                    case HandlerConfig.LOGIN_SUC:
                        Intent intent = new Intent(IdealLoginActivity.this, ContentActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case HandlerConfig.LOGIN_FIAL:
                        String msg = (String) message.obj;
                        ToastUtils.showWarningToast(msg);
                        break;
                }
            }

            @Override
            protected ArrayList<Integer> initMsgIds() {
                ArrayList<Integer> handleCmds = new ArrayList<Integer>();
                handleCmds.add(HandlerConfig.LOGIN_SUC);
                handleCmds.add(HandlerConfig.LOGIN_FIAL);
                return handleCmds;
            }
        };
    }

    @Override
    public void onLoginSuccess(UserBean userBean) {
        // Stores the user on the application before switching screens, then finishes so that back
        // does not return to login.
        BaseApplication.getInstance().setUserBean(userBean);

        startActivity(new Intent(IdealLoginActivity.this,ContentActivity.class));
        finish();


    }




    @Override
    public void onLoginFailed(String msg) {
        //操作失败
        Toasty.warning(this, msg, Toast.LENGTH_SHORT, true).show();
        // Stops the dots that the login click started and restores the normal label so the user
        // can try again.
        mJumpingBeans.stopJumping();
        mLoginButton.setText(R.string.login_button);
    }

    /**
     * Cancel and replace outcomes do nothing on this screen.
     */
    @Override
    public void onLoginCancel() {

    }

    @Override
    public void onLoginReplace() {

    }
}
