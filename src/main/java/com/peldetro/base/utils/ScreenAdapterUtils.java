/*
 * Reads DisplayMetrics from the private mTmpMetrics field of Resources by reflection, only when
 * the Resources object's class has one of three listed simple names.
 */
package com.peldetro.base.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

/**
 * 屏幕适配
 */
public class ScreenAdapterUtils {

    private static final String MIUI = "MiuiResources";
    private static final String EMUI = "HwResources";
    private static final String XPOSED = "XResources";
    private static float sCacheSize;

    /**
     * 部分机型的 Resources 子类需通过反射读取 mTmpMetrics
     */
    private static DisplayMetrics getMetricsOnMiui(Resources resources) {
        String resourceName = resources.getClass().getSimpleName();
        // Matching is on the simple class name, so any other class falls to default and yields
        // null, as does any reflection failure.
        switch (resourceName) {
            case MIUI:
            case EMUI:
            case XPOSED:
                try {
                    Field resField = Resources.class.getDeclaredField("mTmpMetrics");
                    resField.setAccessible(true);
                    return (DisplayMetrics) resField.get(resources);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;

        }

        return null;
    }

}
