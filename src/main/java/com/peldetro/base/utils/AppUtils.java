/*
 * Static helpers that query the running app and the device. They resolve a companion service by
 * intent action, format the current time, check or read the current process name through the
 * activity manager, compare dotted version strings, read the Wi-Fi MAC address and look up the
 * launch activity. Several methods take their context from BaseApplication.getContext(), so they
 * only work once that application context is available; the others take a context argument. No
 * state is kept between calls apart from the action constant.
 */
package com.peldetro.base.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.peldetro.base.app.BaseApplication;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class AppUtils {
    private static final String DOG_TAG = "com.peldetro.watchdog";
    /**
     * 守护进程
     */
    public static Intent getWatchDog(Context context) {
        // Builds an implicit intent with only the action set and asks the package manager for
        // every service that handles it; the result is used only to learn the component name.
        Intent intent = new Intent();
        intent.setAction(DOG_TAG);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentServices(intent, 0);
        // Returns null unless exactly one service matches, so no match and two or more competing
        // handlers are treated the same and the caller gets no intent.
        if (list == null || list.size() != 1) {
            return null;
        }
        ResolveInfo info = list.get(0);
        String packageName = info.serviceInfo.packageName;
        String serviceName = info.serviceInfo.name;
        ComponentName componentName = new ComponentName(packageName, serviceName);
        // The returned intent is explicit: it names the resolved package and class, so starting it
        // does not depend on action matching again.
        Intent startIntent = new Intent();
        startIntent.setComponent(componentName);
        return startIntent;
    }

    public static String getSystemTimeFormat() {
        // A new formatter is made on each call with the default locale, giving year-month-day and
        // a 24-hour clock with seconds.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(date);
    }

    /**
     * 判断当前进程是否为应用主进程（进程名与包名相同）。
     *
     * @return true 是主进程，false 不是主进程或无法获取
     */
    public static boolean isCurrProcessName() {
        Context context = BaseApplication.getContext();
        // The current pid is matched against the running process list, and the process counts as
        // the main one only when its name equals the package name, so a process named with a
        // suffix such as ":remote" gives false.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        // A null list from the activity manager is treated as not the main process.
        if (appProcessInfoList == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
            if (appProcess.pid == pid) {
                return appProcess.processName.equals(context.getPackageName());
            }
        }
        return false;
    }

    /**
     * 判断当前进程是否为应用主进程（进程名与包名相同）。
     *
     * @param context Context context
     * @return true 是主进程，false 不是主进程或无法获取
     */
    public static boolean isCurrProcessName(Context context) {
        // Same check as the no-argument overload, but it uses the caller's context instead of the
        // application context.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        if (appProcessInfoList == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
            if (appProcess.pid == pid) {
                return appProcess.processName.equals(context.getPackageName());
            }
        }
        return false;
    }

    /**
     * 获取当前进程名称
     */
    public static String getCurrProcessName() {
        String processName = "";
        Context context = BaseApplication.getContext();
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        if (appProcessInfoList == null) {
            return "";
        }
        // The loop does not stop at the first match, so the last entry with this pid wins; if none
        // matches, the empty string is returned.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
            }
        }
        return processName;
    }

    /**
     * 判断版本是否更新了
     */
    public static boolean isUpdateForVersion(String newVersion, String curVersion) {
        // Empty, null or the literal text "null" in either argument means no update.
        if ("".equals(newVersion) || newVersion == null || "null".equals(newVersion)) {
            return false;
        }
        if ("".equals(curVersion) || curVersion == null || "null".equals(curVersion)) {
            return false;
        }
        // Non-digits are removed from each dot-separated part before the numeric compare, so
        // "2-beta" counts as 2 and "beta" as 0 (a "0" is put in front). For example, "1.10"
        // against "1.9" compares 10 > 9 and gives true.
        Pattern p = Pattern.compile("[^0-9]");
        String[] splitNewVersions = newVersion.split("\\.");
        String[] splitCurVersions = curVersion.split("\\.");
        // Only the parts both strings have are compared. When the new version has more parts and
        // all shared parts are equal, it counts as newer: "1.2.1" against "1.2" gives true.
        if (splitNewVersions.length > splitCurVersions.length) {
            for (int i = 0; i < splitCurVersions.length; i++) {
                String newVersionChar = splitNewVersions[i];
                String curVersionChar = splitCurVersions[i];
                // The leading "0" keeps the digit string non-empty, so parseLong never gets "";
                // "07" and "7" parse to the same value.
                newVersionChar = p.matcher("0" + newVersionChar).replaceAll("").trim();
                curVersionChar = p.matcher("0" + curVersionChar).replaceAll("").trim();
                if (Long.parseLong(newVersionChar) > Long.parseLong(curVersionChar)) {
                    return true;
                } else if (Long.parseLong(newVersionChar) < Long.parseLong(curVersionChar)) {
                    return false;
                }
            }
            return true;
        } else if (splitNewVersions.length <= splitCurVersions.length) {
            for (int i = 0; i < splitNewVersions.length; i++) {
                String newVersionChar = splitNewVersions[i];
                String curVersionChar = splitCurVersions[i];
                newVersionChar = p.matcher("0" + newVersionChar).replaceAll("").trim();
                curVersionChar = p.matcher("0" + curVersionChar).replaceAll("").trim();
                if (Long.parseLong(newVersionChar) > Long.parseLong(curVersionChar)) {
                    return true;
                } else if (Long.parseLong(newVersionChar) < Long.parseLong(curVersionChar)) {
                    return false;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /*获取MAC*/
    public static String getMac(Context context) {
        String mac = "";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        mac = wifiInfo.getMacAddress();
        // A null address returns the fixed value 02:00:00:00:00:00; any other value except that
        // one is returned in lowercase.
        if (null == mac) {
            return "02:00:00:00:00:00";
        } else if (!"02:00:00:00:00:00".equals(mac)) {
            return mac.toLowerCase();
        } else {
            // When the Wi-Fi info reports exactly 02:00:00:00:00:00, the address is read instead
            // from the network interface named wlan0, with case ignored.
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }
                    byte[] macBytes = nif.getHardwareAddress();
                    // An interface without a hardware address gives the empty string rather than
                    // the fixed value.
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    // Each byte becomes two uppercase hex digits and a colon, then the trailing
                    // colon is removed and the text is lowercased, so bytes 0x0A and 0xFF become
                    // "0a:ff".
                    for (byte aByte : macBytes) {
                        buf.append(String.format("%02X:", (aByte)));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString().toLowerCase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when no interface is named wlan0 or when enumerating the interfaces throws.
            return "02:00:00:00:00:00";
        }
    }

    public static String getMainActivity() {
        Context context = BaseApplication.getContext();
        PackageManager packageManager = context.getPackageManager();
        // The class name comes from the package's launch intent; when there is none, a component
        // with the class name ".AppActivity" is used, so that literal text is returned as is.
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), ".AppActivity"));
        }
        return intent.getComponent().getClassName();
    }

    /**
     * 用来判断是否是系统 launcher 的。
     */
    public static boolean isLauncher() {
        Context context = BaseApplication.getContext();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        // Compares the launch activity's full class name with the package name plus ".HomeScreen";
        // for package a.b that is "a.b.HomeScreen".
        String name = intent.getComponent().getClassName();
        return name.equals(context.getPackageName() + ".HomeScreen");
    }

    /**
     * 是否是智慧课堂。
     */
    public static boolean isWisdomClass() {
        Context context = BaseApplication.getContext();
        // Decided only by the package name of the running app.
        return context.getPackageName().equals("com.cyvivo.wisdomclass");
    }
}
