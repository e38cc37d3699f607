/*
 * Abstract base activity that stores itself as its context in onCreate and carries three helpers:
 * a check for whether this app's package is in the foreground, an overlay that attaches a
 * full-screen, translucent window holding a text view, and a mapping from a light level to a tint
 * colour. The lifecycle overrides only forward to the superclass, so subclasses can override them
 * without losing any behaviour. The helpers work independently of one another and share no state.
 */
package com.peldetro.base.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

/**
 * Activity基类
 */

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and null before that call.
     */
    private Context context;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true when this app's package is in the foreground. On API 21 and above it scans the
     * running processes for one with foreground importance whose package list contains this
     * package. Below 21 it compares the package of the top activity in the most recent task. The
     * loop keeps scanning after a match, but the result stays true.
     */
    private boolean isAppForeground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isAppForegroud = false;
        if (Build.VERSION.SDK_INT >= 21) {
            List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo app : appProcessInfos) {
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String[] packgeNames = app.pkgList;
                    for (String packgeName : packgeNames) {
                        if (packgeName.equals(mContext.getPackageName())) {
                            isAppForegroud = true;
                        }
                    }
                }
            }
        } else {
            // getRunningTasks(1) asks for only the most recent task, so get(0) is that task.
            ActivityManager.RunningTaskInfo task = am.getRunningTasks(1).get(0);
            ComponentName topActivity = task.topActivity;
            if (topActivity.getPackageName().equals(mContext.getPackageName())) {
                isAppForegroud = true;
            }
        }
        return isAppForegroud;
    }

    private void alertWindow() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The system-error window type puts the overlay above other windows. The not-touchable and
        // not-focusable flags let touches and key focus pass through to the windows beneath it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;// 支持半透明
        // The textView field becomes the overlay's content.
        windowManager.addView(textView, layoutParams);
    }

    /**
     * 范围10-80
     */
    public int getFilterColor(int light) {
        // The light level is clamped to 10..80, then each channel is scaled linearly by a = light
        // / 80, so a higher level gives a more opaque but darker tint. For example, 40 gives a =
        // 0.5 and ARGB (90, 105, 95, 30). 80 gives (180, 10, 10, 0). 5 is treated as 10 and gives
        // (22, 176, 158, 52).
        int alpha = 0;
        int red = 0;
        int green = 0;
        int blue = 0;

        int maxLight = 80;
        int minLight = 10;

        if (light < minLight) {
            light = minLight;
        } else if (light > maxLight) {
            light = maxLight;
        }

        float a = (float) light / maxLight;

        alpha = (int) (a * 180);
        red = (int) (200 - 190 * a);
        green = (int) (180 - 170 * a);
        blue = (int) (60 - 60 * a);
        return Color.argb(alpha, red, green, blue);
    }
}
