/*
 * Drives phone registration as a chain of network steps: checkTelNum, and on success the SMS code
 * request; then checkNum, which opens the second register screen; then register, which hands off
 * to LoginApi. Each step goes through registerGetRequest or registerPostRequest, whose callbacks
 * switch on a RegisterConfig code to parse that step's JSON model and pick the next step or a
 * toast. The outcome of the SMS-code stage is posted to the main thread as a REGISTER_SEND message
 * carrying a Boolean. The class holds no state beyond its lazily created single instance.
 */
package com.cyvivo.msyk.global;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.http.OnJsonResponse;
import com.peldetro.base.utils.BaseNoHttpUtil;
import com.peldetro.base.utils.HandlerUtils;
import com.peldetro.base.utils.JsonUtils;
import com.peldetro.base.utils.ToastUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.entity.CheckNum3;
import com.cyvivo.msyk.entity.CheckTelNumModel1;
import com.cyvivo.msyk.entity.GetMsgCheckNum2;
import com.cyvivo.msyk.entity.RegisterModel4;
import com.cyvivo.msyk.login.LoginApi;
import com.cyvivo.msyk.ui.activity.RegisterSecondActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册逻辑实现, 检测电话可用性, 获取验证码, 检测验证码, 跳转下一个界面
 */
public class RegisterApi {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RegisterApi sInstance = null;

    private static final String TAG = "RegisterApi";


    public static RegisterApi getInstance() {
        if (sInstance == null) {
            sInstance = new RegisterApi();
        }

        return sInstance;
    }

    private RegisterApi() {
    }

    /**
     * 开启第二个注册界面
     */
    private void startRegister2(Context context, String tel) {
        // Callers pass the application context, and starting an activity from a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context, RegisterSecondActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The number is passed on under the extra key "tel".
        intent.putExtra("tel", tel);

        context.startActivity(intent);
    }


    /**
     * 检查电话号码
     */
    public void checkTelNum(String tel) {
        // The SMS code is requested only after this check succeeds, from the CHECK_TEL_NUM success
        // branch.
        String url = "http://www.vendor.example/peldetro_yy/admin/new_base/getTelIsExist?tel=" + tel;

        registerGetRequest(url, RegisterConfig.CHECK_TEL_NUM, RegisterConfig.REQUEST_TIMEOUT, tel);
    }

    /**
     * 获取短信验证码
     */
    private void getMsgCheckNum(String tel) {
        String url = "http://www.vendor.example" + "/peldetro_yy/sysregist/sendSMSForRegTemp";

        Map<String, String> param = new HashMap<>();
        // The same register_flag value of 15 is sent by the SMS, code-check and register requests.
        param.put("register_flag", "" + 15);
        param.put("tel", tel);

        registerPostRequest(url, RegisterConfig.GET_MSG_CHECK_NUM, RegisterConfig.REQUEST_TIMEOUT, tel, param);
    }


    /**
     * 检测短信验证码
     */
    public void checkNum(String tel, String msgCheckNum) {
        // The code is validated against the same tel and register_flag that the SMS request used.
        String url = "http://www.vendor.example/peldetro_yy/userinfo/valideVodeForTel?tel=" + tel + "&register_flag=" + 15 + "&vcode=" + msgCheckNum;

        registerGetRequest(url, RegisterConfig.CHECK_NUM, RegisterConfig.REQUEST_TIMEOUT, tel);
    }

    /**
     * 注册
     */
    public void register(int identityId, String password, String tel) {
        String url = "https://www.vendor.example" + "/peldetro_yy/sysregist/register";

        Map<String, String> param = new HashMap<>();
        param.put("identity_id", identityId + "");
        param.put("pwd", password);
        param.put("register_flag", "" + 15);
        param.put("tel", tel);

        // On success, LoginApi.startLogin is called with this tel.
        registerPostRequest(url, RegisterConfig.REGISTER, RegisterConfig.REQUEST_TIMEOUT, tel, param);
    }


    /**
     * get 请求配置
     */
    private void registerGetRequest(final String url, final int code, int timeout, String tel) {
        BaseNoHttpUtil.getInstance().timeTryGetRequest(url, new OnJsonResponse() {
            @Override
            protected void onSuccess(String response) {
                LogWriter.d(TAG, "接口: " + url + "请求成功, 返回值" + response);

                // Only the two GET codes are handled here; any other code is just logged.
                switch (code) {
                    case RegisterConfig.CHECK_TEL_NUM:
                        CheckTelNumModel1 checkTelNumModel1 = new JsonUtils<CheckTelNumModel1>().parse(response, CheckTelNumModel1.class);
                        // An unparseable response gives null and falls through with no toast and
                        // no REGISTER_SEND message.
                        if (checkTelNumModel1 != null) {
                            if (checkTelNumModel1.isSuccess()) {
                                getMsgCheckNum(tel);
                            } else {
                                // Reports failure to the main thread before choosing which toast
                                // to show.
                                sendMessage(false);

                                // The server's info text is matched by substring against localized
                                // strings, so a known reason gets its own toast and anything else
                                // falls back to the generic send-failed text.
                                if (checkTelNumModel1.getInfo().contains(BaseApplication.getContext().getString(R.string.tel_occupied))) {
                                    showToast(BaseApplication.getContext().getString(R.string.tel_occupied));
                                } else if (checkTelNumModel1.getInfo().contains(BaseApplication.getContext().getString(R.string.tel_error_format))) {
                                    showToast(BaseApplication.getContext().getString(R.string.tel_error_format));
                                } else {
                                    showToast(BaseApplication.getContext().getString(R.string.send_vcode_failed));
                                }
                            }
                        }
                        break;

                    case RegisterConfig.CHECK_NUM:
                        CheckNum3 checkNum3 = new JsonUtils<CheckNum3>().parse(response, CheckNum3.class);
                        if (checkNum3 != null) {
                            if (checkNum3.isSuccess()) {
                                // The second screen opens only after the server accepts the code.
                                startRegister2(BaseApplication.getContext(), tel);
                            } else {
                                showToast(BaseApplication.getContext().getString(R.string.check_vcode_failed));
                            }
                        }
                        break;
                }
            }

            @Override
            protected void onFailed(String response) {
                LogWriter.d(TAG, "接口: " + url + "请求失败, 错误信息" + response);

                // A failed phone check also reports false, so the UI gets a result on both paths;
                // a failed code check only shows a toast.
                switch (code) {
                    case RegisterConfig.CHECK_TEL_NUM:
                        sendMessage(false);
                        showToast(BaseApplication.getContext().getString(R.string.send_vcode_failed));
                        break;

                    case RegisterConfig.CHECK_NUM:
                        showToast(BaseApplication.getContext().getString(R.string.check_vcode_failed));
                        break;
                }
            }
        }, timeout);
    }

    /**
     * post 请求配置
     */
    private void registerPostRequest(final String url, final int code, int timeout, String tel, Map<String, String> params) {
        BaseNoHttpUtil.getInstance().timeTryPostRequest(url, new OnJsonResponse() {
            @Override
            protected void onSuccess(String response) {
                LogWriter.d(TAG, "接口: " + url + "请求成功, 返回值" + response);

                // Only the two POST codes are handled here.
                switch (code) {
                    case RegisterConfig.GET_MSG_CHECK_NUM:
                        GetMsgCheckNum2 msgCheckNum2 = new JsonUtils<GetMsgCheckNum2>().parse(response, GetMsgCheckNum2.class);
                        if (msgCheckNum2 != null) {
                            if (msgCheckNum2.isSuccess()) {
                                // Shows the server's own info text rather than a resource string,
                                // then reports success.
                                ToastUtils.showInfoToast(msgCheckNum2.getInfo());

                                sendMessage(true);
                            } else {
                                sendMessage(false);

                                showToast(BaseApplication.getContext().getString(R.string.send_vcode_failed));
                            }
                        }
                        break;

                    case RegisterConfig.REGISTER:
                        RegisterModel4 registerModel4 = new JsonUtils<RegisterModel4>().parse(response, RegisterModel4.class);
                        if (registerModel4 != null) {
                            if (registerModel4.isSuccess()) {
                                // Login is started before the success toast is shown.
                                LoginApi.getInstance().startLogin(BaseApplication.getContext(), tel);

                                ToastUtils.showSuccessToast(BaseApplication.getContext().getString(R.string.register_success));
                            } else {
                                showToast(BaseApplication.getContext().getString(R.string.register_failed));
                            }
                        }
                        break;
                }
            }

            @Override
            protected void onFailed(String response) {
                LogWriter.d(TAG, "接口: " + url + "请求失败, 错误信息" + response);

                switch (code) {
                    case RegisterConfig.GET_MSG_CHECK_NUM:
                        sendMessage(false);
                        showToast(BaseApplication.getContext().getString(R.string.send_vcode_failed));
                        break;

                    case RegisterConfig.REGISTER:
                        showToast(BaseApplication.getContext().getString(R.string.register_failed));
                        break;
                }
            }
        }, timeout, params);
    }

    private void showToast(String toastStr) {
        ToastUtils.showInfoToast(toastStr);
    }

    /**
     * 发送验证码请求结果消息到主线程
     */
    private void sendMessage(boolean result) {
        // The Boolean result is boxed into obj and the message is posted to the main looper, so
        // the receiver must cast obj back to Boolean.
        Message message = Message.obtain();
        message.what = HandlerConfig.REGISTER_SEND;
        message.obj = result;

        HandlerUtils.getInstance().sendMainLooperMsg(message);
    }

    /**
     * These codes tell the steps apart inside the shared callbacks: 0 and 2 go through GET, 1 and
     * 3 through POST. The constants are compile-time values, so they can be used as switch labels.
     */
    public class RegisterConfig {
        static final int REQUEST_TIMEOUT = 3000;

        static final int CHECK_TEL_NUM = 0;
        static final int GET_MSG_CHECK_NUM = 1;
        static final int CHECK_NUM = 2;
        static final int REGISTER = 3;
    }
}
