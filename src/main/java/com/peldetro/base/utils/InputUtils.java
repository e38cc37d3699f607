/*
 * Wraps InputMethodManager calls to check, show and hide the soft keyboard for a given view. The
 * three-argument hideInputMethod installs a touch listener that later calls the two-argument form
 * with whichever view currently holds focus in the window.
 */
package com.peldetro.base.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入法管理类
 */
public class InputUtils {

    /**
     * 判断输入法是否激活
     */
    public static boolean isInputMethodActive(Context context) {
        // isActive() with no argument reports whether any view in this process is active in the
        // input method, not one particular view.
        InputMethodManager method = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return method.isActive();
    }

    /**
     * 隐藏输入法
     *
     * @param context
     */
    public static void hideInputMethod(final Context context, final View childView) {
        InputMethodManager method = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (method.isActive()) {
            // Any view attached to the window supplies the token, and hiding is skipped when no
            // input method is active.
            IBinder binder = childView.getApplicationWindowToken();
            method.hideSoftInputFromWindow(binder, 0);
        }
    }

    /**
     * 隐藏输入法
     *
     * @param context
     */
    public static void hideInputMethod(final Context context, final View childView, final Window window) {
        childView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press is handled, and a focused view with a window token is
                // required because that token drives the hide call.
                if (event.getAction() == MotionEvent.ACTION_DOWN && window.getCurrentFocus() != null) {
                    if (window.getCurrentFocus().getWindowToken() != null) {
                        hideInputMethod(context, window.getCurrentFocus());
                        // Returning true consumes the press, so childView's own onTouchEvent does
                        // not get this ACTION_DOWN.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 显示输入法键盘
     */
    public static void showInputMethod(Context context, final View view) {
        InputMethodManager method = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        method.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
}
