/*
 * Computes a file's MD5 as uppercase hex and compares it with an expected value. isMd5eEquals is
 * the entry point DownloadUtils uses for downloaded APKs.
 */
package com.peldetro.base.update.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Utils {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static boolean isMd5eEquals(String md5, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        // A missing file always fails. A null or "$" expected value passes without hashing.
        if (md5 == null || md5.equals("$")) {
            return true;
        } else {
            md5 = md5.toUpperCase();
            String fileMd5 = md5sum(filePath);
            Log.d("MD5", "server md5:" + md5);
            Log.d("MD5", "md5sum :" + fileMd5);
            // The match is a substring test on the uppercased expected value, so extra characters
            // around the hash still pass. A null hash from a read failure fails.
            return fileMd5 != null && md5.contains(fileMd5);
        }
    }

    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking before the shift keeps negative bytes from sign-extending. For byte -1
            // (0xFF), 0xF0 >>> 4 = 15 and 0x0F = 15, giving "FF".
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * @param filePath:  文件路径
     * @return 文件Md5值
     */
    public static String md5sum(String filePath) {
        InputStream fis;
        byte[] buffer = new byte[1024];
        int numRead;
        MessageDigest md5;
        try {
            // Reads the file in 1 KB chunks, and any exception, such as a missing file, returns
            // null.
            fis = new FileInputStream(filePath);
            md5 = MessageDigest.getInstance("MD5");
            while ((numRead = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            fis.close();
            return toHexString(md5.digest());
        } catch (Exception e) {
            System.out.println("error");
            return null;
        }
    }
}
