/*
 * Acts as the launch screen: it requests storage and phone-state permissions, then decides where
 * to go. With both granted, it waits one second and registers itself as the login listener. It
 * then either opens the login screen when no saved login exists, or starts an automatic login
 * whose result arrives in onLoginSuccess or onLoginFailed. Refusals lead to dialogs that retry the
 * request, send the user to the app's settings page or close the screen. The Handler field holds
 * the delayed step so onDestroy can drop it.
 */
package com.cyvivo.msyk.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.mod.LoginBean;
import com.peldetro.base.mod.UserBean;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.login.LoginApi;
import com.cyvivo.msyk.login.listener.LoginResponseListener;
import com.cyvivo.msyk.login.ui.IdealLoginActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;

import es.dmoral.toasty.Toasty;

public class WelcomeActivity extends AppCompatActivity implements LoginResponseListener {

    private RxPermissions rxPermissions;
    /**
     * Created with the activity on the main thread, so the delayed login step runs on the main
     * looper.
     */
    private final android.os.Handler mHandler = new android.os.Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this)
                .statusBarColor(R.color.bg_user_title)
                .fitsSystemWindows(true)
                .init();


        setContentView(R.layout.activity_welcome);

        rxPermissions = new RxPermissions(this);

        //Check Permission
        checkPermission();
    }


    private void checkPermission() {
        // requestEachCombined emits one result for both permissions, granted only when both are
        // granted.
        rxPermissions
                .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(permission -> {
                    if (permission.granted) {
                        // All requested permissions are granted
                        mHandler.postDelayed(
                                new Runnable() {
                                    public void run() {
                                        // The listener is registered before doLogin so its outcome
                                        // can be delivered to onLoginSuccess or onLoginFailed.
                                        BaseApplication.getInstance().setMainConetxt(WelcomeActivity.this);
                                        LoginApi.getInstance().setInterface(WelcomeActivity.this);
                                        LoginBean loginBean = LoginApi.getInstance().getCanLoginBean();
                                        // A null bean means there is no stored login to reuse, so
                                        // the login screen opens and this screen closes right
                                        // away. Otherwise this screen stays until a login callback
                                        // moves on.
                                        if (loginBean == null) {
                                            LoginApi.getInstance().startLogin(WelcomeActivity.this);
                                            WelcomeActivity.this.finish();
                                        } else {
                                            LoginApi.getInstance().doLogin(loginBean);
                                        }
                                    }
                                },
                                1000);

                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // At least one permission is denied
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setMessage("没有赋予权限,app不能运行");
                        dialog.setPositiveButton("确定", (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            // Confirm asks again by calling checkPermission recursively, and each
                            // further refusal with rationale shows a fresh dialog.
                            checkPermission();
                        });
                        dialog.setNegativeButton("关闭", (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            finish();
                        });
                        dialog.show();
                    } else {
                        // At least one permission is denied and the user never asked for this permission
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setMessage("权限请求失败,请打开设置修改");
                        dialog.setPositiveButton("确定", (dialogInterface, which) -> {
                            dialogInterface.dismiss();

                            // Opens this app's details page in system settings, built from the
                            // package name, and closes the welcome screen, so the flow restarts
                            // only when the app is launched again.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            finish();
                        });
                        dialog.setNegativeButton("关闭", (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            finish();
                        });
                        dialog.show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Leaving within the delay cancels the pending login or login screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onLoginFailed(String msg) {
        // A failed automatic login shows the message as a warning and falls back to
        // IdealLoginActivity.
        Toasty.warning(this, msg, Toast.LENGTH_SHORT, true).show();
        Intent intent = new Intent(this, IdealLoginActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onLoginSuccess(UserBean user) {
        // The user is stored in the application object before ContentActivity opens.
        BaseApplication.getInstance().setUserBean(user);
        Intent intent = new Intent(WelcomeActivity.this, ContentActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onLoginCancel() {

    }

    @Override
    public void onLoginReplace() {

    }
}
