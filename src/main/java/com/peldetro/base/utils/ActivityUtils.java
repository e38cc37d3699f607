/*
 * Forces an activity to a requested screen orientation by passing the value straight to the
 * platform.
 */
package com.peldetro.base.utils;

import android.app.Activity;

public class ActivityUtils {
    /**
     * 锁定该Activity的屏幕为指定的方向。
     */
    public static void setLockOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }
}
