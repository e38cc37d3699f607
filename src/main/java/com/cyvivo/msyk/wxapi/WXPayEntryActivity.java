/*
 * The WeChat SDK delivers callbacks here through handleIntent. A pay response is forwarded to the
 * main looper as a message whose arg1 carries the error code, and the screen finishes after every
 * response.
 */
package com.cyvivo.msyk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.peldetro.base.utils.HandlerUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.msyk.app.CloudClassApplication;
import com.cyvivo.msyk.global.HandlerConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调页面（微信SDK约定的类名），把结果以消息 112 发给网页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WxPay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes handleIntent read the new callback instead of the one that
        // first created the screen.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        // 不是微信的回调时 handleIntent 返回 false，页面直接关闭
        if (!CloudClassApplication.getDsInstance().getApi().handleIntent(getIntent(), this)) {
            // Intents the SDK does not handle get no callback, so without this the empty screen
            // would stay open.
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * errCode: 0 成功, -1 错误, -2 用户取消；WebViewLayout 转成 wxPaySuccess 的参数
     */
    @Override
    public void onResp(BaseResp resp) {
        LogWriter.d(TAG, "微信支付回调 errCode=" + resp.errCode);
        // Only pay responses are forwarded; other response types are just logged before the screen
        // closes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Message message = Message.obtain();
            message.what = HandlerConfig.WX_PAY_RESPONSE;
            // arg1 carries errCode, for example -2 after the user cancels.
            message.arg1 = resp.errCode;
            HandlerUtils.getInstance().sendMainLooperMsg(message);
        }
        // Finishes on every response, so this screen never stays visible.
        finish();
    }
}
