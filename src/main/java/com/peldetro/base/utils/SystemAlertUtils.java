/*
 * Reports whether the app may show system-level alert windows, choosing the check by API level.
 * Below KITKAT it returns true without checking, from KITKAT up to M it calls
 * AppOpsManager.checkOp by reflection with op code 24, and from M on it calls
 * Settings.canDrawOverlays by reflection. Any reflection failure is caught and reported as no
 * permission.
 */
package com.peldetro.base.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * 系统级弹窗权限申请类
 */
public class SystemAlertUtils {

    /**
     * 检查 SystemAlert 权限
     * @param context 上下文
     * @return true 有权限  false 无权限
     */
    public static boolean checkPermission(Context context) {
        Boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            result = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = opPermissionCheck(context, 24);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = highVersionPermissionCheck(context);
        }
        return result;
    }

    /**
     * 6.0以下 权限检查
     */
    private static boolean opPermissionCheck(Context context, int op) {
        boolean result = false;
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class amc = AppOpsManager.class;
            Method checkOp = amc.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            // Binder.getCallingUid() returns this process's own uid when not serving an incoming
            // binder call, so the app checks itself.
            int type = (int) checkOp.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            // Only MODE_ALLOWED counts; every other mode gives false.
            result = type == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 6.0+权限检查 反射调用
     */
    private static boolean highVersionPermissionCheck(Context context) {
        boolean result = false;
        try {
            Class aClass = Settings.class;
            Method canDrawOverlays = aClass.getDeclaredMethod("canDrawOverlays", Context.class);
            result = (boolean) canDrawOverlays.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
