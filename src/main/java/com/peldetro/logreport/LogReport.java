package com.peldetro.logreport;

import android.content.Context;

import com.peldetro.logreport.save.imp.CrashWriter;
import com.peldetro.logreport.save.imp.LogWriter;
import com.peldetro.logreport.upload.email.EmailReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 日志配置: set up with the builder calls, then init. Log lines go to LOG_FOLDER and crash reports
 * to CRASH_FOLDER under the log dir; at init the oldest of those files are deleted until they fit
 * in the cache size.
 */
public class LogReport {
    public static final String LOG_FOLDER = "Log/";
    public static final String CRASH_FOLDER = "Crash/";

    private static final LogReport sInstance = new LogReport();

    private volatile long mCacheSize = 30 * 1024 * 1024;
    private volatile String mLogDir;
    private volatile boolean mWifiOnly = true;
    private volatile boolean mIsWrite = true;
    private volatile boolean mIsShowLog = true;
    private CrashWriter mLogSaver;
    private EmailReporter mUploadType;

    private LogReport() {
    }

    public static LogReport getInstance() {
        return sInstance;
    }

    public LogReport setCacheSize(long cacheSize) {
        mCacheSize = cacheSize;
        return this;
    }

    /**
     * @param logDir 日志根目录; null or empty keeps the default (the app's files dir)
     */
    public LogReport setLogDir(Context context, String logDir) {
        if (logDir != null && !logDir.isEmpty()) {
            mLogDir = logDir.endsWith("/") ? logDir : logDir + "/";
        }
        return this;
    }

    /**
     * Kept for an upload; nothing uploads yet.
     */
    public LogReport setWifiOnly(boolean wifiOnly) {
        mWifiOnly = wifiOnly;
        return this;
    }

    // 是否写入日志文件
    public LogReport setmIsWrite(boolean isWrite) {
        mIsWrite = isWrite;
        return this;
    }

    // 是否打印到logcat
    public LogReport setmIsShowLog(boolean isShowLog) {
        mIsShowLog = isShowLog;
        return this;
    }

    public LogReport setLogSaver(CrashWriter logSaver) {
        mLogSaver = logSaver;
        return this;
    }

    /**
     * Trims the log files to the cache size, installs the crash saver and writes the log lines
     * kept since start.
     */
    public void init(Context context) {
        if (mLogDir == null) {
            mLogDir = context.getFilesDir().getAbsolutePath() + "/";
        }
        trimCache();
        if (mLogSaver != null) {
            mLogSaver.install();
        }
        LogWriter.onReportInit();
    }

    /**
     * Kept for an upload; nothing uploads yet.
     */
    public void setUploadType(EmailReporter uploadType) {
        mUploadType = uploadType;
    }

    public String getLogDir() {
        return mLogDir;
    }

    public boolean isWrite() {
        return mIsWrite;
    }

    public boolean isShowLog() {
        return mIsShowLog;
    }

    private void trimCache() {
        List<File> files = new ArrayList<>();
        for (String folder : new String[]{LOG_FOLDER, CRASH_FOLDER}) {
            File[] list = new File(mLogDir + folder).listFiles();
            if (list != null) {
                files.addAll(Arrays.asList(list));
            }
        }
        Collections.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (int i = 0; i < files.size() && total > mCacheSize; i++) {
            total -= files.get(i).length();
            files.get(i).delete();
        }
    }
}
