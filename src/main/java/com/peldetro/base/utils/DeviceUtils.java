/*
 * Answers two device questions: whether the screen size class is large or bigger, and what partner
 * code is stored as UTF-8 text in a fixed file on the device.
 */
package com.peldetro.base.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class DeviceUtils {

    public static boolean isTablet(Context pContext) {

        int lScreenLayout = pContext.getResources().getConfiguration().screenLayout;
        // Masks out the size bits of screenLayout; large and extra large count as tablets, while
        // small, normal and undefined do not.
        int lSize = (lScreenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        return lSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    public static String getPartner() {
        String path = "/data/data/cloudclass/discount";
        File file = new File(path);
        String partnerCode = "";
        // A missing file gives the empty string.
        if (!file.exists()) return partnerCode;
        partnerCode = getFileContent(file);
        return partnerCode;
    }

    private static String getFileContent(File file) {
        StringBuilder builder = new StringBuilder();
        // A directory gives the empty string, and a failed read returns whatever was read before
        // the error. Lines are joined with no separator, so lines "ab" and "cd" give "abcd".
        if (!file.isDirectory()) {
            try {
                InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream, StandardCharsets.UTF_8);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                while ((line = buffreader.readLine()) != null) {
                    builder.append(line);
                }
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}
