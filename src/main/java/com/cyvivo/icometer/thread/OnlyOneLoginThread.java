/*
 * Enforces one login per account by registering this device's MAC with the server, then polling
 * the MAC the server holds and notifying the listener when the two differ. A queue of actions
 * drives the run loop: 0 sends the write request, any other value sends the read check, and the
 * loop takes at most one action per 15-second pass. A successful write sends the first check at
 * once. Every later check and every retry goes through the queue, so checks repeat roughly every
 * 15 seconds. stopRun sets a volatile flag that ends the loop.
 */
package com.cyvivo.icometer.thread;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.http.OnJsonResponse;
import com.peldetro.base.mod.UserBean;
import com.peldetro.base.utils.AppUtils;
import com.peldetro.base.utils.BaseNoHttpUtil;
import com.peldetro.base.utils.JsonUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.icometer.iml.OnlyLoginListener;
import com.cyvivo.icometer.mod.OnlyLogin;
import com.cyvivo.icometer.mod.OnlyLoginResponse;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 主要用于踢出重复登录问题
 */

public class OnlyOneLoginThread extends Thread {

    private static final String TAG = "OnlyOneLogin";
    private static final int TIME_OUT = 15000;

    private Queue<Integer> mQueue;

    private OnlyLogin mOnlyLogin;
    private CheckResponse mCheckResponse;
    private OnlyResponse mOnlyResponse;
    private JsonUtils<OnlyLoginResponse> mResponseJsonUtils;

    /**
     * Read once at construction and compared with each MAC the server returns.
     */
    private String mMac;//本机的MAC地址

    private volatile boolean mIsStop;//结束线程
    private OnlyLoginListener mListener;//结果回调

    public OnlyOneLoginThread(OnlyLoginListener loginListener) {
        mListener = loginListener;

        UserBean userBean = BaseApplication.getInstance().getUserBean();
        mOnlyLogin = new OnlyLogin(userBean);//url

        mQueue = new ConcurrentLinkedQueue<>();
        mQueue.add(0);

        mMac = AppUtils.getMac(BaseApplication.getContext());
        mCheckResponse = new CheckResponse();
        mOnlyResponse = new OnlyResponse();
        mResponseJsonUtils = new JsonUtils<>();
        start();
    }

    @Override
    public void run() {
        super.run();
        while (!mIsStop) {
            Integer action = mQueue.poll();
            if (action != null) {
                if (action == 0) {
                    doOnlyLogin();
                } else {
                    checkLogin();
                }
            }
            try {
                // The request timeout constant also serves as the polling interval here.
                Thread.sleep(TIME_OUT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void tryAgain(int action) {
        mQueue.add(action);
    }

    /**
     * 登录之后调用
     */
    private void doOnlyLogin() {
        String url = mOnlyLogin.getWriteUrl();
        LogWriter.d(TAG, "写入登陆的Mac地址：" + url);
        BaseNoHttpUtil.getInstance().httpTryGetRequest(url, mOnlyResponse);
    }

    /**
     * 登录之后持续检查登录情况
     */
    private void checkLogin() {
        String url = mOnlyLogin.getReadUrl();
        BaseNoHttpUtil.getInstance().httpTryGetRequest(url, mCheckResponse);
    }


    public void stopRun() {
        mIsStop = true;
    }


    private class OnlyResponse extends OnJsonResponse {

        @Override
        protected void onSuccess(String json) {
            checkLogin();
        }

        @Override
        protected void onFailed(String errorMsg) {
            // A failed write is retried on a later pass, and no checking starts until a write
            // succeeds.
            tryAgain(0);
        }
    }

    private class CheckResponse extends OnJsonResponse {

        private OnlyLoginResponse mResponse;

        @Override
        protected void onSuccess(String json) {
            mResponse = mResponseJsonUtils.parse(json, OnlyLoginResponse.class);

            // An unparseable reply is treated like a match and is simply checked again.
            if (mResponse != null) {
                String serverMac = mResponse.getMac();
                // A null server MAC counts as a different device. After a mismatch no further
                // check is queued, so the loop keeps sleeping without sending requests.
                if (!mMac.equals(serverMac)) {
                    LogWriter.d(TAG, "其他设备登录，该设备MAC地址：" + serverMac + "，本机MAC地址:" + mMac);
                    mListener.onMacChange();
                } else {
                    tryAgain(1);
                }
            } else {
                tryAgain(1);
            }
        }

        @Override
        protected void onFailed(String errorMsg) {
            // Network failures lead to another check rather than to reporting a login elsewhere.
            tryAgain(1);
        }
    }
}
