package com.peldetro.logreport.save.imp;

import android.util.Log;

import com.peldetro.logreport.LogReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志输出: a line goes to logcat while showing is on, and is appended to the day's file
 * (log dir + LogReport.LOG_FOLDER + yyyy-MM-dd.log) while writing is on. Lines logged before
 * LogReport.init are kept in memory and written at init. Files are written in order on one
 * background thread.
 */
public class LogWriter {

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "LogWriter");
        thread.setDaemon(true);
        return thread;
    });
    // null once LogReport.init has run
    private static List<String> sPending = new ArrayList<>();

    public static void d(String tag, String msg) {
        log(Log.DEBUG, "D", tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, "I", tag, msg);
    }

    /**
     * Logs a JSON object or array indented; any other text is logged as it is.
     */
    public static void json(String tag, String json) {
        String msg = json;
        try {
            String text = json == null ? "" : json.trim();
            if (text.startsWith("{")) {
                msg = new JSONObject(text).toString(2);
            } else if (text.startsWith("[")) {
                msg = new JSONArray(text).toString(2);
            }
        } catch (JSONException e) {
            msg = json;
        }
        log(Log.DEBUG, "D", tag, msg);
    }

    /**
     * Called by LogReport.init: writes the kept lines, if writing is on, and ends keeping.
     */
    public static synchronized void onReportInit() {
        if (sPending == null) {
            return;
        }
        final List<String> lines = sPending;
        sPending = null;
        if (LogReport.getInstance().isWrite() && !lines.isEmpty()) {
            sExecutor.execute(() -> append(lines));
        }
    }

    private static void log(int priority, String level, String tag, String msg) {
        tag = String.valueOf(tag);
        msg = String.valueOf(msg);
        if (LogReport.getInstance().isShowLog()) {
            Log.println(priority, tag, msg);
        }
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + level + "/" + tag + ": " + msg + "\n";
        synchronized (LogWriter.class) {
            if (sPending != null) {
                sPending.add(line);
            } else if (LogReport.getInstance().isWrite()) {
                sExecutor.execute(() -> append(Collections.singletonList(line)));
            }
        }
    }

    private static void append(List<String> lines) {
        File dir = new File(LogReport.getInstance().getLogDir() + LogReport.LOG_FOLDER);
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log";
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, name), true), "UTF-8")) {
            for (String line : lines) {
                writer.write(line);
            }
        } catch (IOException e) {
            Log.w("LogWriter", "write log failed: " + e);
        }
    }
}
