/*
 * Formats a millisecond duration as H:MM:SS, or MM:SS when under an hour.
 */
package com.peldetro.base.utils;

import java.util.Formatter;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 将时间转换
     * 毫秒转成时分秒
     *
     * @param time
     * @return
     */
    public static String formatLongToStr(long time) {
        // Values of zero or less, and from 24 hours up, print as 00:00:00.
        if (time <= 0 || time >= 24 * 60 * 60 * 1000) {
            return "00:00:00";
        } else {
            long ms = time;

            int ss = 1000;
            int mi = ss * 60;
            int hh = mi * 60;

            long hour = (ms / hh);
            long minute = (ms - hour * hh) / mi;
            long second = (ms - hour * hh - minute * mi) / ss;

            StringBuilder builder = new StringBuilder();
            Formatter formatter = new Formatter(builder, Locale.getDefault());

            // For example 3,725,000 ms gives hour 1, minute 2, second 5 and "1:02:05", while
            // 65,000 ms gives "01:05".
            if (hour > 0) {
                return formatter.format("%d:%02d:%02d", hour, minute, second).toString();
            } else {
                return formatter.format("%02d:%02d", minute, second).toString();

            }

        }
    }
}
