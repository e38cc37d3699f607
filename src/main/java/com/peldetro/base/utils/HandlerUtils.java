package com.peldetro.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peldetro.base.mod.DispenseRunnable;
import com.peldetro.base.mod.HandlerRunnable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主线程消息分发: each message id has at most one registered Runnable (the latest registration
 * wins). A message sent from any thread runs that Runnable on the main looper, after
 * setMessage(msg); a message with no registered Runnable is dropped.
 */
public class HandlerUtils {

    private static final HandlerUtils sInstance = new HandlerUtils();

    private final Map<Integer, Runnable> mRunnables = new ConcurrentHashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Runnable runnable = mRunnables.get(msg.what);
            if (runnable instanceof DispenseRunnable) {
                ((DispenseRunnable) runnable).setMessage(msg);
            } else if (runnable instanceof HandlerRunnable) {
                ((HandlerRunnable) runnable).setMessage(msg);
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    };

    private HandlerUtils() {
    }

    public static HandlerUtils getInstance() {
        return sInstance;
    }

    /**
     * 注册消息id对应的Runnable (a DispenseRunnable or HandlerRunnable), replacing any earlier one
     * for the same id.
     */
    public void setWhatRunnable(int what, Runnable runnable) {
        mRunnables.put(what, runnable);
    }

    /**
     * 注销消息id; messages already queued for it are then dropped when they arrive.
     */
    public void clearId(int what) {
        mRunnables.remove(what);
    }

    public void sendMainLooperMsg(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void sendMainLooperMsg(Message message) {
        mHandler.sendMessage(message);
    }

    public void sendMessageDelayed(int what, long delayMillis) {
        mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * 移除尚未处理的该id消息
     */
    public void removeCallback(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * Runs the action now when called on the main thread, otherwise posts it to the main looper.
     */
    public void runUIThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mHandler.post(action);
        }
    }

    /**
     * 清除所有未处理的消息和Runnable; registrations stay.
     */
    public void clear() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
