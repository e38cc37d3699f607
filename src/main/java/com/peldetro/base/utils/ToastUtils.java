package com.peldetro.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.peldetro.base.app.BaseApplication;

/**
 * 提示工具: short toasts on the application context, callable from any thread (other threads post
 * to the main looper).
 */
public class ToastUtils {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showInfoToast(String msg) {
        show(msg);
    }

    public static void showSuccessToast(String msg) {
        show(msg);
    }

    public static void showWarningToast(String msg) {
        show(msg);
    }

    private static void show(final String msg) {
        Runnable action = () -> Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            sHandler.post(action);
        }
    }
}
