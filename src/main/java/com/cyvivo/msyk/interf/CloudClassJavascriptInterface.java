/*
 * Exposes methods to the cloud-class web page through @JavascriptInterface. Actions that touch the
 * UI (exit, reload, audition course, VIP, WeChat pay) are not run here; they are posted as
 * HandlerConfig messages to the main looper, because bridge calls arrive on a WebView thread.
 * Query methods return values directly: a fixed UA string, the stored user's fields as a string,
 * and the partner discount flag. The class keeps no state.
 */
package com.cyvivo.msyk.interf;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.peldetro.base.mod.UserBean;
import com.peldetro.base.utils.HandlerUtils;
import com.peldetro.base.utils.SharedUtils;
import com.peldetro.base.utils.ToastUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.msyk.global.HandlerConfig;
import com.cyvivo.msyk.utils.PartnerUtils;

/**
 * 监听云班课接口处理
 */
public class CloudClassJavascriptInterface {


    /**
     * 退出处理
     */
    @JavascriptInterface
    public void showExitAlert() {
        LogWriter.d("CloudClass", "收到js消息: 退出应用");

        // Two messages are posted in order, EXIT first and then EXIT_PAGER.
        HandlerUtils.getInstance().sendMainLooperMsg(HandlerConfig.EXIT);
        HandlerUtils.getInstance().sendMainLooperMsg(HandlerConfig.EXIT_PAGER);
    }

    /**
     * js写日志
     */
    @JavascriptInterface
    public boolean writeLog(String str) {
        // Returns false for null or empty input without logging; true tells the page the line was
        // written.
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // Goes to the Android log, not to LogWriter.
        Log.i("Html5", str);
        return true;
    }

    /**
     * 显示js传来的toast
     */
    @JavascriptInterface
    public void showToast(String str) {
        // The "HTML: " prefix marks toasts that come from the page.
        ToastUtils.showInfoToast("HTML: " + str);
    }

    /**
     * 失败之后重新加载
     */
    @JavascriptInterface
    public void loadErrorPage() {
        LogWriter.d("CloudClass", "收到js消息:加载网页错误时, 重新加载");
        HandlerUtils.getInstance().sendMainLooperMsg(HandlerConfig.RELOAD_URL);

    }

    /**
     * 跳转到试听课程界面
     */
    @JavascriptInterface
    public void goToAuditionCourse() {
        LogWriter.d("CloudClass", "收到js消息:跳转到试听课程");
        HandlerUtils.getInstance().sendMainLooperMsg(HandlerConfig.AUDITION_COURSE);
    }

    /**
     * 跳转到VIP界面
     */
    @JavascriptInterface
    public void goToVip() {
        LogWriter.d("CloudClass", "收到js消息:跳转到VIP界面");
        HandlerUtils.getInstance().sendMainLooperMsg(HandlerConfig.GO_TO_VIP);
    }


    /**
     * 返回UA值给js
     */
    @JavascriptInterface
    public String getUserAgentString() {
        // Always returns this fixed string, whatever the WebView's real UA is.
        LogWriter.d("CloudClass", "收到js消息获取UA值:app/cloudClass");
        return "app/cloudClass";
    }

    /**
     * 获取当前登录的账号信息
     */
    @JavascriptInterface
    public String getUserInfo() {
        LogWriter.i("CloudClass", "收到js消息获取当前用户信息");
        // Reads the user saved in shared preferences rather than the application's in-memory user;
        // with no saved user the page gets an empty string.
        UserBean userBean = SharedUtils.getUserFromShared();
        if (userBean == null) {
            return "";
        }

        // Produces semicolon-separated key=value pairs, for example
        // "person_name=a;person_id=1;identity_id=2;class_id=3;class_name=b;tel=c".
        String userInfo = new StringBuffer().append("person_name=").append(userBean.getLogin_name())
                .append(";person_id=").append(userBean.getPerson_id()).append(";identity_id=")
                .append(userBean.getIdentity()).append(";class_id=").append(userBean.getClass_id())
                .append(";class_name=").append(userBean.getClass_name()).append(";tel=")
                .append(userBean.getTel()).toString();

        LogWriter.i("CloudClass", "当前用户信息: " + userInfo);
        return userInfo;
    }

    /**
     * 是否打折
     */
    @JavascriptInterface
    public String isDiscount() {
        // Returns the partner flag unchanged; this class does not interpret it.
        String flag = PartnerUtils.getPartnerFlag();
        LogWriter.d("CloudClass", "收到js消息获取获取是否打折:" + flag);
        return flag;
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    public void wxPay(String weixinInfo) {
        LogWriter.d("CloudClass", "收到js消息微信支付:" + weixinInfo);
        // A null or empty payload is dropped without any message; otherwise the raw string becomes
        // the message obj.
        if (weixinInfo != null && weixinInfo.length() > 0) {
            Message message = Message.obtain();
            message.what = HandlerConfig.WX_PAY_REQUEST;
            message.obj = weixinInfo;

            HandlerUtils.getInstance().sendMainLooperMsg(message);
        }
    }
}
