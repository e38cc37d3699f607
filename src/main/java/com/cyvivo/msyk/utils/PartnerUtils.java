/*
 * Derives a partner flag from the device model and whether one package is installed.
 * getPartnerFlag compares Build.MODEL against two model strings and, on a match, scans the
 * installed package list.
 */
package com.cyvivo.msyk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.peldetro.base.app.BaseApplication;

import java.util.List;

/**
 * 机型工具类
 */
public class PartnerUtils {

    /**
     *  获取partnerFlag
     */
    public static String getPartnerFlag(){
        // The model comparison ignores case. Both models lead to the same package check and the
        // same flag, while any other model or a missing package yields an empty string.
        if ("V1930A".equalsIgnoreCase(getSystemModel())) {
            if (checkAppInstalled(BaseApplication.getContext(), "com.guoyufintech.childrenclient")) {
                return "partner_dx";
            }
        }else if ("QP101".equalsIgnoreCase(getSystemModel())) {
            if (checkAppInstalled(BaseApplication.getContext(), "com.guoyufintech.childrenclient")) {
                return "partner_dx";
            }
        }
        return "";
    }

    private static String getSystemModel(){
        return Build.MODEL;
    }

    /**
     * 校验应用是否安装
     */
    private static boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // A flags value of 0 requests plain PackageInfo entries, and the list is searched one by
        // one for an exact package name match.
        List<PackageInfo> list = pm.getInstalledPackages(0);

        if (list == null || list.isEmpty()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (pkgName.equals(list.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }
}
