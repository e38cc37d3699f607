/*
 * Helpers for update APKs: where they are stored, how they are named, and checking, deleting and
 * installing them. getUpdateDir creates the folder and records it in PATH, which getUpdateFilePath
 * and isDownOver read. getUpdateDir must therefore run first, or those paths start from an empty
 * prefix.
 */
package com.peldetro.base.update.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.peldetro.base.update.mod.VersionApp;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static void installApp(String filePath, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                    new File(filePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.parse("file://" + filePath);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String PATH = "";

    public static String getUpdateDir(Context context) {
        String dir = null;
        try {
            dir = Environment.getExternalStorageDirectory() + "/cyvivo/CloudClass/Download/";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback directory is used only when the external path is null or empty. The folder
        // is created if absent, and the chosen path is cached in PATH.
        if (dir == null || dir.equals(""))
            dir = "/storage/emulated/0/edusoa/CloudClass/Download/";
        File filedir = new File(dir);
        if (!filedir.exists()) {
            filedir.mkdirs();
        }
        PATH = dir;
        return dir;
    }

    /**
     * 获取应用程序存储外部数据的目录
     */
    private static String getNotificationsDir(Context context)
            throws IOException {
        String dir = null;
        try {
            // Any failure, including getExternalFilesDir returning null when storage is
            // unavailable, is rethrown as IOException.
            dir = context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS)
                    .getPath();
        } catch (Exception e) {
            throw new IOException("getNotificationsDir null");
        }
        return dir;
    }

    public static void delExists(String filepath) {
        File file = new File(filepath);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes everything under dir, and dir itself when deleteDir is true.
     */
    public static void deleteWebViewCache(String dir, boolean deleteDir) {
        // Every child is deleted recursively with deleteDir true, and only the top directory
        // honours the flag, so passing false empties dir but keeps it.
        File file = new File(dir);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteWebViewCache(child.getPath(), true);
            }
        }
        if (deleteDir) {
            file.delete();
        }
    }

    public static boolean isDownOver(VersionApp app) {
        String filepath = getUpdateFilePath(app);
        Log.d("devlog", "filepath" + filepath);
        return exists(filepath);
    }

    public static String getUpdateFilePath(VersionApp app) {
        // The name format is "<package> V_<version>.apk". Before getUpdateDir has run, PATH is
        // empty and the result is a bare file name.
        return PATH + app.getApk_package_name() + " V_" + app.getApk_verson() + ".apk";
    }

    public static boolean exists(String filepath) {
        try {
            File file = new File(filepath);
            if (!file.exists()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void deletApp(String apkVer, Context context) {
        // Builds the name from this app's own package rather than from a VersionApp, and refreshes
        // PATH as a side effect.
        String pathFile = getUpdateDir(context) + context.getPackageName() + " V_" + apkVer + ".apk";
        delExists(pathFile);
    }
}
