// Stand-in for the NoHttp library (not the real one): runs downloads on a few daemon worker threads.
// The body goes to "<name>.nohttp" in the folder, renamed to the file's name when complete; with
// range on, a left-over part file is continued (Range header, 206 answer). Only 200/206 answers
// count; any other code is an error. Cancel is noticed between chunks. Network errors are tried
// again as often as the request's retry count says. Listeners are called on the main looper.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadQueue {
    private static final Pattern FILENAME = Pattern.compile("filename\\*?=\"?(?:UTF-8'')?([^\";]+)", Pattern.CASE_INSENSITIVE);
    private final ExecutorService mExecutor;

    /**
     * Work starts as soon as this stub queue is built, and it has no start, stop or cancelAll,
     * unlike NoHttp's DownloadQueue, which offers those to control and clear the queue.
     */
    public DownloadQueue(int threadPoolSize) {
        mExecutor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "NoHttp-download");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (int attempt = 0; ; attempt++) {
                    try {
                        download(what, request, listener);
                        return;
                    } catch (final Exception e) {
                        if (request.isCanceled()) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onCancel(what);
                                }
                            });
                            return;
                        }
                        if (!(e instanceof IOException) || attempt >= request.getRetryCount()) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloadError(what, e);
                                }
                            });
                            return;
                        }
                    }
                }
            }
        });
    }

    private void download(final int what, DownloadRequest request, final DownloadListener listener) throws IOException {
        boolean named = request.fileName != null && !request.fileName.isEmpty();
        File folder = new File(request.folder);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create folder " + folder);
        }
        if (named && !request.deleteOld && new File(folder, request.fileName).exists()) {
            finish(what, new File(folder, request.fileName), listener);
            return;
        }
        File part = new File(folder, (named ? request.fileName : "download-" + Integer.toHexString(request.getUrl().hashCode())) + ".nohttp");
        long have = request.range && part.exists() ? part.length() : 0;
        if (request.range) {
            request.setHeader("Range", "bytes=" + have + "-");
        }
        HttpURLConnection connection = request.connect();
        try {
            int code = connection.getResponseCode();
            final Headers headers = new Headers(code, connection.getHeaderFields());
            if (code != 200 && code != 206) {
                if (code == 416) {
                    part.delete();
                }
                throw new IOException("Download failed, response code " + code + ": " + request.getUrl());
            }
            final boolean resume = code == 206 && have > 0;
            if (!resume) {
                have = 0;
            }
            File target = new File(folder, named ? request.fileName : nameOf(headers, request.getUrl()));
            if (!named && !request.deleteOld && target.exists()) {
                finish(what, target, listener);
                return;
            }
            long length = connection.getContentLengthLong();
            final long all = length < 0 ? -1 : length + have;
            final long range = have;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(what, resume, range, headers, all);
                }
            });
            long start = System.currentTimeMillis();
            long done = have;
            int last = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part, resume)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (request.isCanceled()) {
                        throw new IOException("Download canceled: " + request.getUrl());
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    final int progress = all > 0 ? (int) (done * 100 / all) : 0;
                    if (progress != last) {
                        last = progress;
                        final long fileCount = done;
                        final long speed = (done - range) * 1000 / Math.max(1, System.currentTimeMillis() - start);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(what, progress, fileCount, speed);
                            }
                        });
                    }
                }
            }
            if (request.isCanceled()) {
                throw new IOException("Download canceled: " + request.getUrl());
            }
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("Cannot save " + target);
            }
            finish(what, target, listener);
        } finally {
            connection.disconnect();
        }
    }

    /** Content-Disposition's filename, else the URL's last path segment, else "download". */
    private static String nameOf(Headers headers, String url) {
        String disposition = headers.getValue("Content-Disposition");
        Matcher matcher = FILENAME.matcher(disposition == null ? "" : disposition);
        if (matcher.find()) {
            return new File(matcher.group(1).trim()).getName();
        }
        String path = URI.create(url.replace(" ", "%20")).getPath();
        String name = path == null ? "" : new File(path).getName();
        return name.isEmpty() ? "download" : name;
    }

    private void finish(final int what, final File file, final DownloadListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(what, file.getAbsolutePath());
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
