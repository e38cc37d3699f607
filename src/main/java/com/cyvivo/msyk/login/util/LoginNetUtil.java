/*
 * Reports whether the device has a usable active network by asking the system connectivity service
 * through the application context.
 */
package com.cyvivo.msyk.login.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LoginNetUtil {
    /**
     * 检查当前网络是否可用
     *
     * @return boolean true 可用 false 不可用
     */
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager == null) {
            return false;
        } else {
            NetworkInfo info = connManager.getActiveNetworkInfo();
            // No active network gives null and so false; otherwise the active network's
            // availability flag decides the result.
            return info != null && info.isAvailable();
        }
    }
}
