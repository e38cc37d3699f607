/*
 * Tests file transfers against the server from AppRun.server(). BaseNoHttpUtil.simpleDownload and
 * Download save files and report their paths to a SimpleDownload, and Download.cancle drops a
 * queued download. Upload posts a file with progress and deletes it, and HWCloudUtils signs an
 * upload and then posts it to a bucket. Results arrive asynchronously, so each test polls with
 * AppRun.until on fields its callbacks set. Random files of a given size are written as uploads,
 * and downloads are compared by MD5.
 */
package com.peldetro.base.http;

import android.app.Application;

import com.cyvivo.msyk.AppRun;
import com.peldetro.base.mod.DownloadMsg;
import com.peldetro.base.mod.UploadMsg;
import com.peldetro.base.utils.BaseNoHttpUtil;
import com.peldetro.base.utils.HWCloudUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import backend.BackendStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** File download (Download, SimpleDownload, DownloadMsg), Upload + UploadMsg, HWCloudUtils. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * Package URL the server serves once publishVersion has published com.cyvivo.reader 2.3.0.
     */
    private static final String APK = "http://www.update-server.example/peldetro_yy/download/apk/com.cyvivo.reader_2.3.0.apk";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps whichever callback fires. Tests wait until either field is set, so a failure also ends
     * the wait instead of running into a timeout.
     */
    private static final class Result extends SimpleDownload {
        String path, failure;

        @Override
        protected void onSuccess(String filePath) {
            path = filePath;
        }

        @Override
        protected void onFailed(String msg) {
            failure = msg;
        }
    }

    private static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Hex MD5 of the whole file, two lowercase digits per byte, to compare with the server's
        // apkMd5.
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private File fileOf(int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the content repeatable for a given size, and nanoTime
        // keeps file names apart between calls.
        new Random(size).nextBytes(bytes);
        File file = new File(app.getFilesDir(), "up" + System.nanoTime() + ".bin");
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void downloadsAreSavedAndReportTheirPath() throws Exception {
        BackendStandIn server = AppRun.server();
        server.publishVersion("com.cyvivo.reader", "2.3.0", "阅读");
        String dir = app.getFilesDir() + "/dl/";
        Result simple = new Result();
        BaseNoHttpUtil.getInstance().simpleDownload(APK, dir, "a.apk", simple);
        AppRun.until(() -> simple.path != null || simple.failure != null);
        assertEquals(new File(dir, "a.apk").getAbsolutePath(), simple.path);
        assertEquals(server.apkMd5("com.cyvivo.reader"), md5(new File(simple.path)));

        DownloadMsg msg = new DownloadMsg();
        msg.setUrl(APK);
        msg.setDir(dir);
        msg.setFileName("b.apk");
        Result byMsg = new Result();
        // The same package through a DownloadMsg must give the same bytes under its own file name.
        Download.getInstance().start(msg, byMsg);
        AppRun.until(() -> byMsg.path != null || byMsg.failure != null);
        assertEquals(new File(dir, "b.apk").getAbsolutePath(), byMsg.path);
        assertEquals(server.apkMd5("com.cyvivo.reader"), md5(new File(byMsg.path)));
    }

    @Test
    public void cancelStopsADownload() {
        BackendStandIn server = AppRun.server();
        String channel = "dl" + System.nanoTime();
        String url = "http://www.platform.example/icomet/sub?cname=" + channel + "&seq=1"; // held until posted
        String dir = app.getFilesDir() + "/dl/";
        Result result = new Result();
        Download.getInstance().start(url, dir, "held.json", result);
        // The server holds this request, so the URL is still queued when cancle removes it.
        assertTrue(Download.getInstance().isHasQueue(url));
        Download.getInstance().cancle(url);
        assertFalse(Download.getInstance().isHasQueue(url));
        // Posting lets the held request end. The download must then report "onCancel" as its
        // failure, and no file is written.
        server.post(channel, "now");
        AppRun.until(() -> result.path != null || result.failure != null);
        assertEquals("onCancel", result.failure);
        assertNull(result.path);
        assertFalse(new File(dir, "held.json").exists());
    }

    @Test
    public void uploadPostsTheFileWithProgressAndDeletesItAfter() throws Exception {
        BackendStandIn server = AppRun.server();
        // 200 * 1024 = 204800 random bytes.
        File file = fileOf(200 * 1024);
        byte[] bytes = Files.readAllBytes(file.toPath());
        String key = "upload-" + System.nanoTime();
        UploadMsg msg = new UploadMsg();
        msg.setUrl("http://www.platform.example/upload/file");
        msg.setKey(key);
        msg.setPath(file.getPath());
        List<Integer> progress = new ArrayList<>();
        boolean[] done = new boolean[1];
        Upload.getInstance().start(msg, new SimpleUpload() {
            @Override
            public void onProgress(int what, int p) {
                progress.add(p);
            }

            @Override
            protected void onSuccess() {
                done[0] = true;
            }

            @Override
            protected void onFailed(String m) {
                throw new AssertionError(m);
            }
        });
        // Waits for both success and the deletion of the local file, so the check covers the
        // delete that follows the upload.
        AppRun.until(() -> done[0] && !file.exists());
        assertArrayEquals(bytes, server.upload(key));
        // The last progress reported must be 100.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    /** Starts an HWCloudUtils upload on a worker thread (it makes two synchronous requests) and waits until it is queued. */
    private static void cloudUpload(File file, String host, String key, List<String> events) throws InterruptedException {
        UploadMsg msg = new UploadMsg();
        msg.setHost(host);
        msg.setKey(key);
        msg.setsGUID("guid-1");
        msg.setPath(file.getPath());
        HWCloudUtils.UserInfo user = new HWCloudUtils.UserInfo();
        user.setPerson_id(1001);
        user.setIdentify_id(5);
        user.setToken("t");
        HWCloudUtils.ProgressListener listener = new HWCloudUtils.ProgressListener() {
            public void onStart(int what) {
                events.add("start");
            }

            public void onProgress(int what, int count) {
                events.add("p" + count);
            }

            public void onCancel(int what) {
                events.add("cancel");
            }

            public void onFinish(int what) {
                events.add("finish");
            }

            public void onError(int what, Exception e) {
                events.add("error " + e);
            }
        };
        // join waits until startHWCloudUpload returns, after its two synchronous requests. The
        // upload then goes on and reports to listener.
        Thread worker = new Thread(() -> HWCloudUtils.getInstance().startHWCloudUpload(file, user, msg, listener));
        worker.start();
        worker.join();
    }

    @Test
    public void hwCloudUploadSignsThenPostsToTheBucketWithProgress() throws Exception {
        BackendStandIn server = AppRun.server();
        // Files of 153600 and 122880 bytes.
        File file = fileOf(150 * 1024), second = fileOf(120 * 1024);
        byte[] bytes = Files.readAllBytes(file.toPath());
        String key = "cloud/" + System.nanoTime() + ".bin";
        List<String> events = new ArrayList<>(), secondEvents = new ArrayList<>();
        cloudUpload(file, "http://www.platform.example", key, events);
        // a second upload started while the first is still sending: each hears of its own
        cloudUpload(second, "http://www.platform.example", key + ".2", secondEvents);
        // Both uploads must finish, and the first file must be deleted after sending.
        AppRun.until(() -> events.contains("finish") && secondEvents.contains("finish") && !file.exists());
        assertEquals("start", events.get(0));
        assertTrue(events.toString(), events.contains("p100"));
        // indexOf equal to lastIndexOf means the first listener heard finish exactly once, even
        // with the second upload running.
        assertEquals(events.toString(), events.indexOf("finish"), events.lastIndexOf("finish"));
        assertArrayEquals(bytes, server.upload(key));

        // no signature (the answer is no JSON): the caller is told instead of waiting
        List<String> failed = new ArrayList<>();
        // This host answers without JSON. The error is reported before join returns, so failed
        // already holds its single entry.
        cloudUpload(fileOf(10), "http://www.platform.example/none", key + ".3", failed);
        assertEquals(1, failed.size());
        assertTrue(failed.get(0), failed.get(0).startsWith("error org.json.JSONException"));
    }
}
