/*
 * Accepts exactly 11 digits with a leading 1 and a second digit of 3-9, so "13800000000" passes
 * and "12800000000" fails.
 */
package com.cyvivo.msyk.utils;

import java.util.regex.Pattern;

/**
 * 手机号格式检查
 */
public class CheckPhoneUtils {

    /** 大陆手机号：11位，以 13-19 开头 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNumber(String phone) {
        // Null returns false instead of throwing from the matcher.
        return phone != null && PHONE.matcher(phone).matches();
    }
}
