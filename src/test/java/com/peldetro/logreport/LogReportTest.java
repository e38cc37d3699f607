/*
 * Checks what BaseApplication.initCrashReport sets up. A LogWriter.d line must reach a file in the
 * log dir's LOG_FOLDER. A crash given to the default uncaught handler must be saved in
 * CRASH_FOLDER, with its type, message, stack and the app's package and version. The crash must
 * then reach, exactly once, the handler that was default before. The real default handler is put
 * back in finally.
 */
package com.peldetro.logreport;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.utils.ThreadPoolProxy;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.msyk.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** BaseApplication.initCrashReport (LogReport, LogWriter, CrashWriter). */
@RunWith(RobolectricTestRunner.class)
public class LogReportTest {

    /**
     * Joins every file in the folder as UTF-8; a missing folder gives listFiles null and so "".
     */
    private static String read(File dir) throws Exception {
        StringBuilder all = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return all.toString();
    }

    @Test
    public void logLinesAndUncaughtCrashesAreSavedInTheLogDir() throws Exception {
        // let the application's background init (NoHttp, crash report, Bugly) end first
        Field field = ThreadPoolProxy.class.getDeclaredField("mExecutor");
        field.setAccessible(true);
        ThreadPoolExecutor init = (ThreadPoolExecutor) field.get(ThreadPoolProxy.getInstance());
        // Done when nothing is queued and no task is running.
        AppRun.until(() -> init.getQueue().isEmpty() && init.getActiveCount() == 0);

        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before initCrashReport so it is the handler the crash report finds and hands
        // crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            BaseApplication.getInstance().initCrashReport();
            String dir = LogReport.getInstance().getLogDir();
            assertTrue(dir, dir.endsWith("/cyvivo/CloudClass/"));

            // nanoTime makes the line unique, so an older log file can't satisfy the wait.
            String line = "line " + System.nanoTime();
            LogWriter.d("LogReportTest", line);
            File logs = new File(dir + LogReport.LOG_FOLDER);
            AppRun.until(() -> {
                try {
                    return read(logs).contains("D/LogReportTest: " + line);
                } catch (Exception e) {
                    return false;
                }
            });

            IllegalStateException crash = new IllegalStateException("crash " + System.nanoTime());
            // Called directly rather than thrown, so the test thread survives. The crash file is
            // read right after without waiting.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            String saved = read(new File(dir + LogReport.CRASH_FOLDER));
            assertTrue(saved, saved.contains("java.lang.IllegalStateException: " + crash.getMessage()));
            // The saved stack must include this test's frames.
            assertTrue(saved, saved.contains("at " + LogReportTest.class.getName()));
            assertTrue(saved, saved.contains("app: com.cyvivo.msyk 1.0.0"));
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
