/*
 * Writes an uncaught exception to a text file and then hands it to the default handler that was in
 * place before. install makes this object the process-wide default handler and remembers the old
 * one. uncaughtException runs save and then delegates. The report holds the crash time, package
 * name and version, device maker, model and SDK level, the thread name and the full stack trace.
 */
package com.peldetro.logreport.save.imp;

import android.content.Context;
import android.os.Build;

import com.peldetro.logreport.LogReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志: once installed (by LogReport.init) it saves an uncaught exception's stack trace to
 * log dir + LogReport.CRASH_FOLDER + crash_yyyy-MM-dd_HH-mm-ss.txt, then hands the crash on to the
 * default handler that was set before it.
 */
public class CrashWriter implements Thread.UncaughtExceptionHandler {

    /**
     * Used only to read the package name and its version name for the report.
     */
    private final Context mContext;
    private Thread.UncaughtExceptionHandler mPrevious;

    public CrashWriter(Context context) {
        mContext = context;
    }

    public synchronized void install() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this object is already the default stops mPrevious from pointing at
        // itself, which would make uncaughtException call itself without end.
        if (current != this) {
            mPrevious = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            save(thread, ex);
        } catch (Throwable ignored) {
            // A failed save must not stop the crash from being handed on.
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, ex);
        }
    }

    private void save(Thread thread, Throwable ex) throws IOException {
        File dir = new File(LogReport.getInstance().getLogDir() + LogReport.CRASH_FOLDER);
        dir.mkdirs();
        Date now = new Date();
        // One Date feeds both the file name and the time line, so they agree. The name has second
        // resolution, so two crashes in the same second give the same name, and FileOutputStream,
        // opened without append, replaces the earlier file.
        String name = "crash_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(now) + ".txt";
        String version = "?";
        // If the version lookup fails, the report keeps "?" and is still written.
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "UTF-8"))) {
            writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now));
            writer.println("app: " + mContext.getPackageName() + " " + version);
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", SDK " + Build.VERSION.SDK_INT);
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        }
    }
}
