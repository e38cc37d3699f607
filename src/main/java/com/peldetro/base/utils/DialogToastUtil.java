/*
 * Shows a toast-like message as a dialog built from the application context, placed near the
 * bottom of the screen and closed after three seconds. The text can be given as a string resource
 * or as text.
 */
package com.peldetro.base.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.peldetro.base.R;
import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.app.BaseDialog;

public class DialogToastUtil {

    public static void showDialogToast(int msgRes) {
        String msg = BaseApplication.getContext().getResources().getString(msgRes);
        showDialogToast(msg);
    }

    public static void showDialogToast(final CharSequence msg) {
        // The layout and text are set in onCreate, which runs when show() is called, so msg is
        // captured when the dialog is created and filled in later.
        final Dialog dialog = new BaseDialog(BaseApplication.getContext(), R.style.DialogToast) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.item_toast);
                setCanceledOnTouchOutside(false);
                TextView textView = findViewById(R.id.toast);
                textView.setText(msg);
            }
        };
        // With no activity window to attach to, the dialog uses an overlay window type:
        // TYPE_APPLICATION_OVERLAY from Android O on, TYPE_SYSTEM_OVERLAY before that.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        Window window = dialog.getWindow();
        window.setType(type);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        // A vertical margin of 0.1 lifts the dialog off the bottom edge by a tenth of the screen
        // height.
        layoutParams.verticalMargin = 0.1f;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // The Handler binds to the calling thread's looper, so this must be called on a thread
        // with a looper, such as the main thread; the dismiss runs there 3000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 3000);
    }
}
