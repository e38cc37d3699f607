/*
 * Decides whether an update APK already in external storage is usable, and deletes the file when
 * it looks broken.
 */
package com.peldetro.base.update.utils;

import android.os.Environment;

import com.peldetro.base.update.mod.VersionApp;
import com.peldetro.logreport.save.imp.LogWriter;

import java.io.File;

public class DownloadUtils {
    public static boolean isDownComplete(VersionApp app) {
        //判断这个文件是否存在本地
        //文件是否下的完整--->md5
        String url = Environment.getExternalStorageDirectory() + "/cyvivo/CloudClass/Download/"
                + app.getApk_package_name() + " V_" + app.getApk_verson() + ".apk";
        // Uses the same name pattern as FileUtils.getUpdateFilePath. For example, package a.b with
        // version 2 gives "a.b V_2.apk" in the Download folder.
        File file = new File(url);
        LogWriter.d("DownloadUtils", "文件大小:" + file.length());
        LogWriter.d("DownloadUtils", "文件MD5:" + app.getMd5_val());
        if (file.exists()) {//存在
            // Files under 1 KB are treated as broken and deleted before any hashing.
            if (file.length() < 1024) {
                LogWriter.d("DownloadUtils", "文件损坏");
                FileUtils.delExists(url);
                return false;
            }
            // A null or "-1" md5 skips verification and accepts the file. A mismatch deletes the
            // file and returns false.
            if (app.getMd5_val() != null && !app.getMd5_val().equals("-1")) {
                boolean isMd5 = MD5Utils.isMd5eEquals(app.getMd5_val(), url);
                if (!isMd5) {
                    LogWriter.d("MD5", app.getApk_name() + "应用损坏：");
                    FileUtils.delExists(url);
                }
                return isMd5;
            } else {
                return true;
            }
        } else {
            LogWriter.d("DownloadUtils", "文件不存在");
        }
        return false;
    }
}
