/*
 * Deletes state files by name prefix under the app's data directory, logging once when done.
 */
package com.cyvivo.msyk.utils;

import android.content.Context;
import android.os.Build;

import com.peldetro.logreport.save.imp.LogWriter;

import java.io.File;

/**
 * 数据清理
 */
public class DataCleanUtils {

    /**
     * 清除X5内核保存的状态（tbs 开头的 shared_prefs，app_tbs / app_x5 开头的目录），
     * 使下次初始化从头开始。应在 QbSdk 初始化之前调用。
     */
    public static void cleanTbsConfig(Context context) {
        File dataDir = new File(context.getApplicationInfo().dataDir);
        // listFiles returns null when the folder is missing or unreadable, which the next check
        // turns into a no-op.
        File[] prefs = new File(dataDir, "shared_prefs").listFiles();
        if (prefs != null) {
            for (File file : prefs) {
                String name = file.getName();
                if (name.startsWith("tbs") && name.endsWith(".xml")) {
                    // 同时丢弃进程内缓存的 SharedPreferences
                    if (Build.VERSION.SDK_INT >= 24) {
                        // Strips the 4-character ".xml" suffix, since the API takes a preference
                        // name: "tbs_a.xml" becomes "tbs_a".
                        context.deleteSharedPreferences(name.substring(0, name.length() - 4));
                    } else {
                        // Below API 24 only the file is removed; any in-memory copy of those
                        // preferences stays until the process restarts.
                        file.delete();
                    }
                }
            }
        }
        File[] dirs = dataDir.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory() && (dir.getName().startsWith("app_tbs") || dir.getName().startsWith("app_x5"))) {
                    delete(dir);
                }
            }
        }
        LogWriter.d("CloudClass", "清除X5内核配置");
    }

    /**
     * Depth-first: children are deleted before the directory itself, because File.delete fails on
     * a non-empty directory; failures are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
