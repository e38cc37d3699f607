/*
 * Listens for the ICOMET_LOGIN_MSG message id through DispenseRunnable. When it arrives, the user
 * sees a warning toast and is logged out: the IComet connection is cleared, HEAD_URL is reset, and
 * LoginApi replaces the screen with the login page. initMsgIds also fills mIsOver from
 * Base64-decoded bytes of a fixed string.
 */
package com.cyvivo.msyk.interf;

import android.os.Message;
import android.util.Base64;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.mod.DispenseRunnable;
import com.peldetro.base.utils.ToastUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.app.CloudClassApplication;
import com.cyvivo.msyk.global.HandlerConfig;
import com.cyvivo.msyk.global.HttpConfig;
import com.cyvivo.msyk.login.LoginApi;

import java.util.ArrayList;

/**
 * IComet消息接收
 */
public class ICometListener extends DispenseRunnable {

    private static String TAG = "IComet";

    /**
     * 下线通知标识字符串
     */
    private String mIsOver;

    private String mCache = "";

    @Override
    protected ArrayList<Integer> initMsgIds() {
        byte[] msgByte = Base64.decode("classisover".getBytes(), Base64.DEFAULT);
        mIsOver = new String(msgByte);

        // Only ICOMET_LOGIN_MSG is listed, matching the single case in runByMessage.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(HandlerConfig.ICOMET_LOGIN_MSG);
        return list;
    }

    @Override
    protected void runByMessage(Message msg) {
        switch (msg.what) {
            case HandlerConfig.ICOMET_LOGIN_MSG:
                // The toast is shown before logout runs, so the reason appears as the screen
                // changes.
                ToastUtils.showInfoToast(BaseApplication.getContext().getString(R.string.only_login_warring));
                LogWriter.d(TAG, "接收到下线通知");
                logout();
                break;
        }
    }

    /**
     * 注销
     */
    public void logout() {
        // Steps run in order: the IComet connection is cleared first, then HEAD_URL is reset, and
        // only then is the login screen shown.
        CloudClassApplication.getDsInstance().clearIComet();
        HttpConfig.clearAll();

        LoginApi.getInstance().replaceLogin();
    }
}
