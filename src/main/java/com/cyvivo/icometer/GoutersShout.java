/*
 * Keeps one shared manager that owns the two background polling threads of the interactive push
 * module and routes what they report to the app. startICometListen and doOnlyLogin each replace
 * any running thread with a fresh one, and that thread's constructor starts it at once. Both
 * threads forward events to the CallBackMsg given to setCallBackMsg, or post a main-looper message
 * when none is set. recycle stops both threads and drops the shared instance, so the next
 * getInstance call builds a new manager with no callback.
 */
package com.cyvivo.icometer;

import android.os.Message;

import com.peldetro.base.utils.HandlerUtils;
import com.peldetro.base.utils.JsonUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.icometer.iml.CallBackMsg;
import com.cyvivo.icometer.iml.InteractiveListener;
import com.cyvivo.icometer.iml.OnlyLoginListener;
import com.cyvivo.icometer.mod.PcScanResult;
import com.cyvivo.icometer.thread.InteractiveThread;
import com.cyvivo.icometer.thread.OnlyOneLoginThread;

/**
 * 互动推送管理类
 */
public class GoutersShout {

    private String TAG = "IComet";//LOG的信息

    private static GoutersShout mInstance;//单例模式使用

    private InteractiveThread mInteractiveThread;//互动消息处理线程
    private OnlyOneLoginThread mOnlyOneLoginThread;//踢出重复登录线程

    private CallBackMsg mCallBackMsg;//回调监听

    private static final int TIME_OUT = 15000;//默认超时时间为15秒

    /**
     * 单例模式
     */
    private GoutersShout() {}

    /**
     * 获取实例化对象
     */
    public static GoutersShout getInstance() {
        if (mInstance == null) {
            mInstance = new GoutersShout();
        }
        return mInstance;
    }

    public void setCallBackMsg(CallBackMsg callBackMsg) {
        mCallBackMsg = callBackMsg;
    }

    /**
     * 启动互动监听线程
     */
    public void startICometListen() {
        // stopRun only sets the old thread's stop flag, so that thread leaves its loop at its next
        // check, after its current sleep, while the new thread begins polling on its own.
        if (mInteractiveThread != null) {
            mInteractiveThread.stopRun();
            mInteractiveThread = null;
        }
        mInteractiveThread = new InteractiveThread(new InteractiveListener() {
            @Override
            public void onInteractiveMsg(String msg) {//获取互动消息
                if (mCallBackMsg != null) {
                    mCallBackMsg.onInteractiveMsg(msg);
                } else {
                    // Fallback when no callback is set: main-thread handlers tell interactive
                    // messages apart by what code 2401 with the raw message text as obj, and
                    // logins from another place by 2402 below.
                    Message message = Message.obtain();
                    message.what = 2401;
                    message.obj = msg;
                    HandlerUtils.getInstance().sendMainLooperMsg(message);
                }
            }
        });

    }

    /**
     * 启动踢出重复登录的检查线程，在其他地点登录时回调
     */
    public void doOnlyLogin() {
        if (mOnlyOneLoginThread != null) {
            mOnlyOneLoginThread.stopRun();
            mOnlyOneLoginThread = null;
        }
        mOnlyOneLoginThread = new OnlyOneLoginThread(new OnlyLoginListener() {
            @Override
            public void onMacChange() {
                LogWriter.d(TAG, "其他地点登陆");
                if (mCallBackMsg != null) {
                    mCallBackMsg.onOnlyLoginMacChange();
                } else {
                    HandlerUtils.getInstance().sendMainLooperMsg(2402);
                }
            }
        });
    }

    /**
     * Recycler all of the data and threads;
     */
    public void recycle() {
        if (mInteractiveThread != null) {
            mInteractiveThread.stopRun();
            mInteractiveThread = null;
        }
        if (mOnlyOneLoginThread != null) {
            mOnlyOneLoginThread.stopRun();
            mOnlyOneLoginThread = null;
        }
        // Clearing the instance means a later getInstance starts from scratch, and a callback set
        // earlier is not carried over.
        mInstance = null;
    }

    /**
     * 格式化json，去掉其中的中括号
     */
    private String formatJson(String json) {
        if (json == null) return "";
        // Strips every square bracket anywhere in the text, not just at the ends: [{"a":1}]
        // becomes {"a":1}, and brackets inside string values are removed too.
        if (json.contains("[")) {
            return deleteCharString(deleteCharString(json, '['), ']');
        }
        return json;
    }

    private String deleteCharString(String sourceString, char ch) {
        String s = "" + ch;
        StringBuffer sb = new StringBuffer(sourceString);
        // Repeats indexOf and deleteCharAt until the character no longer occurs, so every
        // occurrence is removed.
        while (true) {
            int index = sb.indexOf(s);
            if (index != -1) {
                sb.deleteCharAt(index);
            } else {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * return true if the scan result can be used to login.
     */
    public boolean canUseLogin(String json) {
        JsonUtils<PcScanResult> jsonUtil = new JsonUtils<>();
        PcScanResult content = jsonUtil.parse(json, PcScanResult.class);
        // A parse failure gives false; otherwise the result is usable when at least one network
        // path is present.
        if (content != null) {
            return content.isCanUse();
        }
        return false;
    }

}
