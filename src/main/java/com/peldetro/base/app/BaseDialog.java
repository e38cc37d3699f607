/*
 * Abstract dialog base whose constructors and overrides pass straight through to Dialog, adding
 * only a check that decides whether the dialog is effectively hidden.
 */
package com.peldetro.base.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 基类对话框
 */

public abstract class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The dialog counts as hidden when it is not showing, has no window or decor view, or its
     * decor view is GONE or INVISIBLE. It returns false only when it is showing with a VISIBLE
     * decor view.
     */
    public boolean isHide() {
        if (!isShowing()) {
            return true;
        }

        Window window = getWindow();
        if (window == null) {
            return true;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            return true;
        }

        if (decorView.getVisibility() == View.GONE
                || decorView.getVisibility() == View.INVISIBLE) {
            return true;
        }
        return false;
    }
}
