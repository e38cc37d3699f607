/*
 * Checks connectivity through the system service, treating any missing piece as offline.
 */
package com.cyvivo.msyk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

    /**
     * 当前是否有已连接的网络；context 为空或取不到服务时视为无网络
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) return false;
        // The application context is used so no Activity reference is held by the service lookup.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, counts as
        // offline.
        return info != null && info.isConnected();
    }
}
