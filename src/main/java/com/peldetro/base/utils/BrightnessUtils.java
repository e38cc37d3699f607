/*
 * Reads and writes the system screen brightness and brightness mode through Settings.System, using
 * the application context from BaseApplication. Each setter writes the value and then notifies
 * observers of that setting's URI; each getter returns -1 when the setting cannot be found.
 */
package com.peldetro.base.utils;

import android.net.Uri;
import android.provider.Settings;

import com.peldetro.base.app.BaseApplication;

public class BrightnessUtils {
    /**
     * 设置系统屏幕亮度，亮度值范围在 0-255。
     *
     * @param nowLight 亮度值
     */
    public static void setScreenBrightness(int nowLight) {
        // Any failure, such as lacking permission to write system settings, is printed and
        // ignored, so the caller gets no sign that the value did not change.
        try {
            Settings.System.putInt(BaseApplication.getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, nowLight);
            // Observers registered on this setting's URI are notified explicitly after the write.
            Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            BaseApplication.getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置亮度模式。
     *
     * @param mode 0 手动；1 自动
     */
    public static void setScreenMode(int mode) {
        try {
            Settings.System.putInt(BaseApplication.getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
            Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
            BaseApplication.getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getScreenBrightness() {
        // Stays -1 if the setting is missing, so -1 marks a failed read.
        int nowBrightnessValue = -1;
        try {
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    BaseApplication.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * @return 0 手动调节模式；1 自动调节模式；-1 读取失败
     */
    public static int getScreenMode() {
        // Same rule as the brightness read: -1 is returned when the mode setting cannot be found.
        int screenMode = -1;
        try {
            screenMode = Settings.System.getInt(
                    BaseApplication.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return screenMode;
    }
}
