/*
 * Runs a chained login in which each parsed, successful response starts the next request: login,
 * then server register, user info, QQ_LOGIN and finally phone home location. doNextHttpClient keys
 * each request by a LoginConfig step code. Each step reads its next URL from mUserBean and adds
 * fields to it. success() saves the account, login and user data and notifies the listener.
 * failed() sends a message to mListener, or posts a main-looper message when none is set, and also
 * calls mFailedListener. mIsRunningLogin makes doLogin ignore calls until success() or failed()
 * clears it, so listeners should be set before doLogin.
 */
package com.cyvivo.msyk.login;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.config.Setting;
import com.peldetro.base.http.OnJsonResponse;
import com.peldetro.base.mod.LoginBean;
import com.peldetro.base.mod.UserBean;
import com.peldetro.base.utils.BaseNoHttpUtil;
import com.peldetro.base.utils.HandlerUtils;
import com.peldetro.base.utils.JsonUtils;
import com.peldetro.base.utils.SharedUtils;
import com.peldetro.base.utils.ToastUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.login.config.HandlerConfig;
import com.cyvivo.msyk.login.config.LoginConfig;
import com.cyvivo.msyk.login.listener.LoginFailedListener;
import com.cyvivo.msyk.login.listener.LoginResponseListener;
import com.cyvivo.msyk.login.modle.QQLoginModel;
import com.cyvivo.msyk.login.modle.ServerRegisterModel;
import com.cyvivo.msyk.login.modle.TelHomeLocationModel;
import com.cyvivo.msyk.login.modle.UserInfoModel;
import com.cyvivo.msyk.login.ui.IdealLoginActivity;
import com.cyvivo.msyk.login.util.LoginNetUtil;

public class LoginApi {
    static final String TAG = "LoginApi";
    private static LoginApi sInstance;
    private UserBean mUserBean;
    private LoginBean mLoginBean;
    private LoginResponseListener mListener;
    private LoginFailedListener mFailedListener;
    /**
     * Set by doLogin and cleared only in success() and failed().
     */
    private boolean mIsRunningLogin = false;

    private LoginApi() {
    }

    /**
     * Lazily creates the one shared instance, so listeners and login state persist between
     * callers.
     */
    public static LoginApi getInstance() {
        if (sInstance == null) {
            sInstance = new LoginApi();
        }
        return sInstance;
    }

    public void startLogin(Context context) {
        startLogin(context, "");
    }

    public void startLogin(Context context, String tel) {
        Intent intent = new Intent(context, IdealLoginActivity.class);
        // NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK finishes the task's
        // existing activities so the login screen stands alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The one-argument overload passes an empty string here.
        intent.putExtra("tel", tel);
        context.startActivity(intent);
    }

    public void setInterface(LoginResponseListener listener) {
        this.mListener = listener;
    }

    public void setFailedListener(LoginFailedListener listener) {
        mFailedListener = listener;
    }

    public void doLogin(LoginBean bean) {
        if (mIsRunningLogin) {// 登录进行中，不重复登录
            return;
        }
        // Set before the request goes out, so a second doLogin made while requests are pending
        // returns at the check above.
        mIsRunningLogin = true;
        mLoginBean = bean;
        // 强制使用固定的系统类型和服务器地址
        if (mLoginBean.getSys_type() != Setting.SYS_TYPE) {
            mLoginBean.setSys_type(Setting.SYS_TYPE);
        }
        // The caller's server address is overwritten, so the login URL built below always targets
        // the fixed server.
        if (!mLoginBean.getServerAddress().equals("https://www.school-platform.example")) {
            mLoginBean.setServerAddress("https://www.school-platform.example");
        }

        String url = mLoginBean.getLoginUrl();// 接口服务器地址
        doNextHttpClient(url, LoginConfig.DO_LOGIN, LoginConfig.DO_LOGIN_TIMEOUT);
    }

    /**
     * 取上次登录成功后保存的账号对应的登录信息
     */
    public LoginBean getCanLoginBean() {
        String[] accounts = SharedUtils.getAccount();
        // With no saved account there is nothing to look up, so the caller gets null.
        if (accounts == null) {
            return null;
        }
        LoginBean bean = new LoginBean();
        // Index 0 is the user name, matching the {user, pwd} order that success() writes; only the
        // user name is used as the lookup key.
        bean.setUser(accounts[0]);
        return SharedUtils.getLoginBean(bean);
    }

    /**
     * 递归调用请求接口
     */
    private void doNextHttpClient(final String url, final int code, int timeout) {
        // The timeout comes from LoginConfig (for example 5000 for DO_LOGIN), and the captured
        // code selects which branch handles the response.
        BaseNoHttpUtil.getInstance().timeTryGetRequest(url, new OnJsonResponse() {
            @Override
            protected void onSuccess(String result) {
                LogWriter.d(TAG, "接口: " + url + "请求成功, 返回值" + result);
                switch (code) {
                    case LoginConfig.DO_LOGIN:// 全局登录
                        // A result that fails to parse gives null and ends the chain with the
                        // default client-error text.
                        UserBean bean = new JsonUtils<UserBean>().parse(result, UserBean.class);
                        if (bean == null) {
                            failed(null);
                        } else {
                            // Stored before isSuccess is checked because the later steps read
                            // their URLs from this bean.
                            mUserBean = bean;

                            if (bean.isSuccess()) {
                                String nextUrl = bean.getServerRegisterUrl();
                                doNextHttpClient(nextUrl, LoginConfig.SYS_REGIST, LoginConfig.SYS_REGIST_TIMEOUT);// 注册
                            } else {
                                // Only this step passes the server's own message; every later
                                // step's failure uses the default text.
                                String msg = bean.getInfo();
                                failed(msg);
                            }
                        }
                        break;
                    case LoginConfig.SYS_REGIST:// 注册的请求
                        ServerRegisterModel registerModel = new JsonUtils<ServerRegisterModel>().parse(result, ServerRegisterModel.class);// 解析返回
                        if (registerModel == null) {
                            failed(null);
                        } else {
                            if (registerModel.isSuccess()) {
                                String nextUrl = mUserBean.getUserInfoUrl();
                                doNextHttpClient(nextUrl, LoginConfig.USER_INFO, LoginConfig.USER_INFO_TIMEOUT);
                            } else {
                                failed(null);
                            }
                        }
                        break;
                    case LoginConfig.USER_INFO:// 用户信息请求
                        UserInfoModel userInfoModel = new JsonUtils<UserInfoModel>().parse(result, UserInfoModel.class);
                        if (userInfoModel == null) {
                            failed(null);
                        } else {
                            if (userInfoModel.isSuccess()) {
                                // Copied onto mUserBean, which is the object success() finally
                                // saves and returns.
                                mUserBean.setClass_name(userInfoModel.getClass_name());
                                mUserBean.setClass_id(userInfoModel.getClass_id());

                                String nextUrl = mUserBean.getQQLoginUrl();
                                doNextHttpClient(nextUrl, LoginConfig.QQ_LOGIN, LoginConfig.QQ_LOGIN_TIMEOUT);
                            } else {
                                failed(null);
                            }
                        }
                        break;
                    case LoginConfig.QQ_LOGIN:// QQ登录请求
                        QQLoginModel qqLoginModel = new JsonUtils<QQLoginModel>().parse(result, QQLoginModel.class);
                        if (qqLoginModel == null) {
                            failed(null);
                        } else {
                            if (qqLoginModel.isSuccess()) {
                                mUserBean.setAliYun(true);
                                // The password comes from the request bean, so the saved user
                                // carries the password that was entered.
                                mUserBean.setPass_word(mLoginBean.getPwd());

                                String url = mUserBean.getTelHomeLocationUrl();// 手机号归属地查询地址
                                doNextHttpClient(url, LoginConfig.TEL_HOME_LOCATION, LoginConfig.TEL_HOME_LOCATION_TIMEOUT);
                            } else {
                                failed(null);
                            }
                        }
                        break;
                    case LoginConfig.TEL_HOME_LOCATION:
                        TelHomeLocationModel telHomeLocationModel = new JsonUtils<TelHomeLocationModel>().parse(result, TelHomeLocationModel
                                .class);
                        if (telHomeLocationModel == null) {
                            failed(null);
                        } else {
                            // A lookup that is not successful still completes the login; free_vip
                            // is just left unset.
                            if (telHomeLocationModel.isSuccess()) {
                                // 判断是否是不收费的省份vip
                                String provinceCode = telHomeLocationModel.getProvince();
                                mUserBean.setFree_vip(isFreeVip(provinceCode));
                            }
                            success(mUserBean);
                        }
                        break;
                }
            }

            @Override
            protected void onFailed(String result) {
                // A failed request at any step ends the whole chain with a network- or
                // server-error message.
                LogWriter.d(TAG, "接口: " + url + "请求失败, 错误信息" + result);// 根据网络状况判断是否是网络异常和服务器异常
                onFailedContent();
            }


        }, timeout);
    }

    /**
     * 是否属于免费vip地区
     */
    private boolean isFreeVip(String provinceCode) {
        // Scans the whole array; for example, with entries A and B and a province code of B, the
        // result is true.
        String[] codes = BaseApplication.getContext().getResources().getStringArray
                (R.array.free_vip_area);
        boolean canVip = false;
        for (String code : codes) {
            if (provinceCode.equals(code)) {
                canVip = true;
            }
        }
        return canVip;
    }

    private void success(UserBean bean) {
        // Saved in {user, pwd} order, which getCanLoginBean reads back.
        SharedUtils.saveAccount(new String[]{mLoginBean.getUser(), mLoginBean.getPwd()});
        SharedUtils.saveLogin(mLoginBean);
        if (mListener != null) {
            mListener.onLoginSuccess(bean);
        }
        Runnable action = () -> ToastUtils.showSuccessToast(BaseApplication.getContext().getString
                (R.string.login_success));// 登录成功，弹提示框
        // The toast is posted through HandlerUtils.runUIThread rather than shown inline.
        HandlerUtils.getInstance().runUIThread(action);// 提示登录成功
        SharedUtils.saveUser(bean);
        // Cleared only after the listener runs, so a doLogin made from onLoginSuccess is ignored.
        mIsRunningLogin = false;
    }

    private void failed(String msg) {
        // Cleared first, so a listener may start a new login from onLoginFailed.
        mIsRunningLogin = false;
        if (msg == null) {
            msg = BaseApplication.getContext().getString(R.string.login_client_error);
        }
        if (mListener != null) {
            mListener.onLoginFailed(msg);
        } else {
            // With no listener, the message is posted with what LOGIN_FIAL and the text as obj.
            Message message = Message.obtain();
            message.what = HandlerConfig.LOGIN_FIAL;
            message.obj = msg;
            HandlerUtils.getInstance().sendMainLooperMsg(message);
        }
        // Called in addition to the message path, whether or not mListener is set.
        if (mFailedListener != null) {
            mFailedListener.loginFailed();
        }
    }

    private void onFailedContent() {
        // A reachable network means the server failed; otherwise the network error text is used.
        failed(LoginNetUtil.isNetWorkAvailable(BaseApplication.getContext()) ? BaseApplication
                .getContext().getString(R.string.login_server_error) : BaseApplication.getContext()
                .getString(R.string.login_net_error));
    }

    public void replaceLogin() {
        // Removes the saved account before the replacement is reported.
        SharedUtils.removeAccount();

        if (mListener != null) {
            mListener.onLoginReplace();
        } else {
            // With no listener, only the LOGIN_REPLACE what code is posted to the main looper.
            HandlerUtils.getInstance().sendMainLooperMsg(HandlerConfig.LOGIN_REPLACE);
        }
    }
}
