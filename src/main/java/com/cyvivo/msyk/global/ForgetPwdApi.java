/*
 * Drives the forgot-password flow as a chain of HTTP calls, where each success callback starts the
 * next step. checkUser resolves a login name to a flag, getVcodeStatus checks whether a code may
 * be sent, sendVcode sends it, and then the public checkVcode and setNewPwd take the flag back
 * from the caller. Results reach the UI as toasts and as main-looper messages. FORGET_SEND carries
 * a Boolean saying whether a code went out, and FORGET_PWD_FLAG carries the flag returned by the
 * send step. A passed code check opens ForgetPwdSecondActivity, and a successful reset opens the
 * login screen.
 */
package com.cyvivo.msyk.global;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.http.OnJsonResponse;
import com.peldetro.base.utils.BaseNoHttpUtil;
import com.peldetro.base.utils.HandlerUtils;
import com.peldetro.base.utils.JsonUtils;
import com.peldetro.base.utils.ToastUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.entity.CheckUserModel1;
import com.cyvivo.msyk.entity.CheckVcode4;
import com.cyvivo.msyk.entity.GetVcodeStatus2;
import com.cyvivo.msyk.entity.SendVcode3;
import com.cyvivo.msyk.entity.SetNewPwd5;
import com.cyvivo.msyk.login.LoginApi;
import com.cyvivo.msyk.ui.activity.ForgetPwdSecondActivity;

public class ForgetPwdApi {
    private static final String TAG = "ForgetPwdApi";
    private volatile static ForgetPwdApi sInstance;

    public static ForgetPwdApi getInstance() {
        if (sInstance == null) {
            sInstance = new ForgetPwdApi();
        }
        return sInstance;
    }

    private ForgetPwdApi() {

    }

    /**
     * 跳转到忘记密码第二步
     *
     * @param flag
     * @param tel
     */
    private void startForgetPwdSecond(Context context, String flag, String tel) {

        // The CHECK_VCODE branch passes the application context, and starting an activity from a
        // non-activity context requires FLAG_ACTIVITY_NEW_TASK, which is why the flag is added
        // below.
        Intent intent = new Intent(context, ForgetPwdSecondActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("flag", flag);
        intent.putExtra("tel", tel);
        context.startActivity(intent);

    }



    /**
     * This is the first step. The login name is URL-encoded into a GET query. It is also passed on
     * in the tel slot, so from here on "tel" holds the login name and not a phone number.
     */
    public void checkUser(String userLoginName) {
        String url = "http://www.cloudclass.example" + "/app_yy/admin/new_base/rePwd/getTelMailByLoginName"
                + "?login_name=" + Uri.encode(userLoginName);
        forgetPwdGetRequest(url, ForgetPwdConfig.CHECK_USER, ForgetPwdConfig.REQUEST_TIMEOUT, userLoginName);
    }

    /**
     * This is reached only from a successful CHECK_USER reply. The flag goes into the query
     * without encoding, exactly as the server returned it.
     */
    private void getVcodeStatus(String flag, String tel) {
        String url = "http://www.cloudclass.example" + "/app_yy/admin/new_base/rePwd/getVCodeStatus"
                + "?flag=" + flag;
        forgetPwdPostRequest(url, ForgetPwdConfig.GET_VCODE_STATUS, ForgetPwdConfig.REQUEST_TIMEOUT, flag, tel);
    }

    /**
     * send_type and register_flag are fixed query values. On success the reply's own flag is
     * posted as FORGET_PWD_FLAG.
     */
    private void sendVcode(String flag, String tel) {
        String url = "http://www.cloudclass.example" + "/app_yy/admin/new_base/rePwd/sendSmsVerificationCode"
                + "?flag=" + flag + "&send_type=1&register_flag=" + "15";
        forgetPwdPostRequest(url, ForgetPwdConfig.SEND_VCODE, ForgetPwdConfig.REQUEST_TIMEOUT, flag, tel);
    }

    /**
     * Only vcode is encoded. On success, the flag from this reply, not the one passed in, is
     * handed to ForgetPwdSecondActivity.
     */
    public void checkVcode(String flag, String vcode, String tel) {
        String url = "http://www.cloudclass.example" + "/app_yy/admin/new_base/rePwd/verificationVCode"
                + "?flag=" + flag + "&vcode=" + Uri.encode(vcode);
        forgetPwdPostRequest(url, ForgetPwdConfig.CHECK_VCODE, ForgetPwdConfig.REQUEST_TIMEOUT, flag, tel);
    }

    /**
     * On success the login screen opens with tel, which holds whatever value the caller passed
     * down the chain.
     */
    public void setNewPwd(String flag, String pwd, String tel) {
        String url = "https://www.cloudclass.example" + "/app_yy/admin/new_base/rePwd/setNewPassWord"
                + "?flag=" + flag + "&pwd=" + Uri.encode(pwd);
        forgetPwdPostRequest(url, ForgetPwdConfig.SET_NEW_PWD, ForgetPwdConfig.REQUEST_TIMEOUT, flag, tel);
    }

    /**
     * GET helper that only CHECK_USER uses. A reply for any other code is logged and then ignored
     * by the default branch.
     */
    private void forgetPwdGetRequest(final String url, final int code, final int timeOut, final String tel) {
        BaseNoHttpUtil.getInstance().timeTryGetRequest(url, new OnJsonResponse() {
            @Override
            protected void onSuccess(String resp) {
                LogWriter.d(TAG, "接口: " + url + "请求成功, 返回值" + resp);
                switch (code) {
                    case ForgetPwdConfig.CHECK_USER:
                        JsonUtils<CheckUserModel1> checkUserJsonUtils = new JsonUtils<>();
                        CheckUserModel1 checkUserModel1 = checkUserJsonUtils.parse(resp, CheckUserModel1.class);
                        String str;
                        // A null parse result is handled like a refusal: FORGET_SEND false plus
                        // the generic send failure toast.
                        if (checkUserModel1 != null) {
                            if (checkUserModel1.isSuccess()) {
                                getVcodeStatus(checkUserModel1.getFlag(), tel);
                            } else {
                                // FORGET_SEND false goes out before the toast, so the waiting
                                // screen learns that no code was sent.
                                sendMessage(false);
                                str = checkUserModel1.getInfo();
                                // The server's info text is shown only when it contains the
                                // unset-contact or no-user string, and any other refusal gets the
                                // generic toast. A null info throws here.
                                if (str.contains(BaseApplication.getContext().getString(R.string.unSetTelOrEmail))
                                        || str.contains(BaseApplication.getContext().getString(R.string.noUser))) {
                                    showToast(checkUserModel1.getInfo());
                                } else {
                                    showToast(BaseApplication.getContext().getString(R.string.send_vcode_failed));
                                }
                            }
                        } else {
                            sendMessage(false);
                            showToast(BaseApplication.getContext().getString(R.string.send_vcode_failed));
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            protected void onFailed(String error) {
                // A network failure here ends the chain with FORGET_SEND false, just as a refusal
                // does.
                sendMessage(false);
                LogWriter.d(TAG, "接口: " + url + "请求失败, 错误信息" + error);
                showToast(BaseApplication.getContext().getString(R.string.send_vcode_failed));
            }
        }, timeOut);
    }

    private void forgetPwdPostRequest(final String url, final int code, final int timeOut, final String flag, final String tel) {
        // 避免在日志中记录密码
        final String logUrl = url.replaceAll("pwd=[^&]*", "pwd=***");
        BaseNoHttpUtil.getInstance().timeTryPostRequest(url, new OnJsonResponse() {
            @Override
            protected void onSuccess(String resp) {
                LogWriter.d(TAG, "接口: " + logUrl + "请求成功, 返回值" + resp);
                switch (code) {
                    case ForgetPwdConfig.GET_VCODE_STATUS:
                        JsonUtils<GetVcodeStatus2> getVcodeStatusJsonUtils = new JsonUtils<>();
                        GetVcodeStatus2 getVcodeStatus2 = getVcodeStatusJsonUtils.parse(resp, GetVcodeStatus2.class);
                        if (getVcodeStatus2 != null) {
                            if (getVcodeStatus2.isSuccess()) {
                                // Chains straight to the sending step with the same flag and tel,
                                // so only a successful status check leads to an SMS.
                                sendVcode(flag, tel);
                            } else {
                                sendMessage(false);
                                showToast(BaseApplication.getContext().getString(R.string.send_vcode_failed));
                            }
                        } else {
                            sendMessage(false);
                            showToast(BaseApplication.getContext().getString(R.string.send_vcode_failed));
                        }
                        break;
                    case ForgetPwdConfig.SEND_VCODE:
                        JsonUtils<SendVcode3> sendVcodeJsonUtils = new JsonUtils<>();
                        SendVcode3 sendVcode3 = sendVcodeJsonUtils.parse(resp, SendVcode3.class);
                        if (sendVcode3 != null) {
                            if (sendVcode3.isSuccess()) {
                                // On success the toast comes first, then FORGET_SEND true, then
                                // FORGET_PWD_FLAG with the reply's flag, so handlers see the send
                                // result before the new flag.
                                ToastUtils.showSuccessToast(BaseApplication.getContext().getString(R.string.send_success));
                                sendMessage(true);
                                Message msg = Message.obtain();
                                msg.what = HandlerConfig.FORGET_PWD_FLAG;
                                msg.obj = sendVcode3.getFlag();
                                HandlerUtils.getInstance().sendMainLooperMsg(msg);
                            } else {
                                sendMessage(false);
                                showToast(BaseApplication.getContext().getString(R.string.send_vcode_failed));
                            }
                        } else {
                            sendMessage(false);
                            showToast(BaseApplication.getContext().getString(R.string.send_vcode_failed));
                        }
                        break;
                    case ForgetPwdConfig.CHECK_VCODE:
                        JsonUtils<CheckVcode4> checkVcodeJsonUtils = new JsonUtils<>();
                        CheckVcode4 checkVcode4 = checkVcodeJsonUtils.parse(resp, CheckVcode4.class);
                        if (checkVcode4 != null) {
                            if (checkVcode4.isSuccess()) {
                                // The application context is used because this callback has no
                                // activity at hand, which is why startForgetPwdSecond adds
                                // NEW_TASK.
                                startForgetPwdSecond(BaseApplication.getContext(), checkVcode4.getFlag(), tel);
                            } else {
                                // Failures of the code check and the reset post no FORGET_SEND
                                // message. Only the sending steps report through that message.
                                showToast(BaseApplication.getContext().getString(R.string.check_vcode_failed));
                            }
                        } else {
                            showToast(BaseApplication.getContext().getString(R.string.check_vcode_failed));
                        }
                        break;
                    case ForgetPwdConfig.SET_NEW_PWD:
                        JsonUtils<SetNewPwd5> setNewPwdJsonUtils = new JsonUtils<>();
                        SetNewPwd5 setNewPwd5 = setNewPwdJsonUtils.parse(resp, SetNewPwd5.class);
                        if (setNewPwd5 != null) {
                            if (setNewPwd5.isSuccess()) {
                                ToastUtils.showSuccessToast(BaseApplication.getContext().getString(R.string.change_success));
                                // The login screen receives the same tel value that came in with
                                // setNewPwd.
                                LoginApi.getInstance().startLogin(BaseApplication.getContext(), tel);
                            } else {
                                showToast(BaseApplication.getContext().getString(R.string.reset_pwd_failed));
                            }
                        } else {
                            showToast(BaseApplication.getContext().getString(R.string.reset_pwd_failed));
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            protected void onFailed(String error) {
                LogWriter.d(TAG, "接口: " + logUrl + "请求失败, 错误信息" + error);
                // Failure handling mirrors the success branches. The sending steps also post
                // FORGET_SEND false, while the later steps only show their own toast.
                switch (code) {
                    case ForgetPwdConfig.GET_VCODE_STATUS:
                    case ForgetPwdConfig.SEND_VCODE:
                        sendMessage(false);
                        showToast(BaseApplication.getContext().getString(R.string.send_vcode_failed));
                        break;
                    case ForgetPwdConfig.CHECK_VCODE:
                        showToast(BaseApplication.getContext().getString(R.string.check_vcode_failed));
                        break;
                    case ForgetPwdConfig.SET_NEW_PWD:
                        showToast(BaseApplication.getContext().getString(R.string.reset_pwd_failed));
                        break;
                    default:
                        break;
                }
            }
        }, timeOut, null);
    }

    private void showToast(String str) {
        ToastUtils.showInfoToast(str);
    }

    /**
     * The Boolean is boxed into a pooled Message for the main looper, so handlers of FORGET_SEND
     * must read msg.obj as a Boolean.
     */
    private void sendMessage(boolean isSend) {
        Message msg = Message.obtain();
        msg.what = HandlerConfig.FORGET_SEND;
        msg.obj = isSend;
        HandlerUtils.getInstance().sendMainLooperMsg(msg);
    }

    /**
     * Request codes choose the callback branch. CHECK_USER goes through the GET helper and the
     * other four through the POST helper. REQUEST_TIMEOUT is passed unchanged to the
     * BaseNoHttpUtil timeTry calls.
     */
    public class ForgetPwdConfig {

        static final int REQUEST_TIMEOUT = 3000;
        static final int CHECK_USER = 0, GET_VCODE_STATUS = 1, SEND_VCODE = 2,
                CHECK_VCODE = 3, SET_NEW_PWD = 4;
    }

}
