// Stand-in for the NoHttp library (not the real one): configuration and factories. Requests run on
// the worker threads of a RequestQueue (or of a DownloadQueue for downloads) and their listeners are
// called on the main looper.
package com.yanzhenjie.nohttp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.io.IOException;

public final class NoHttp {
    private static volatile InitializationConfig sConfig;
    private static RequestQueue sRequestQueue;
    private static DownloadQueue sDownloadQueue;

    private NoHttp() {
    }

    public static void initialize(InitializationConfig config) {
        sConfig = config;
    }

    /** The configuration from initialize, or the defaults (10 s timeouts, no cookies). */
    static InitializationConfig config() {
        InitializationConfig config = sConfig;
        return config != null ? config : InitializationConfig.newBuilder(null).build();
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    /** The answer's body decoded with BitmapFactory; a 2xx body that is no image is an error. */
    public static Request<Bitmap> createImageRequest(String url, RequestMethod method) {
        return new Request<Bitmap>(url, method) {
            @Override
            protected Bitmap parse(Headers headers, byte[] body) throws IOException {
                Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
                if (bitmap == null && headers.getResponseCode() / 100 == 2) {
                    throw new IOException("Not an image: " + getUrl());
                }
                return bitmap;
            }
        };
    }

    /**
     * fileName null or empty: the name comes from Content-Disposition or the URL. isRange: continue
     * a broken download of the same file. isDeleteOld: replace an existing file (otherwise an
     * existing file counts as already downloaded).
     */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, RequestMethod.GET, fileFolder, fileName, isRange, isDeleteOld);
    }

    public static synchronized RequestQueue getRequestQueueInstance() {
        if (sRequestQueue == null) {
            sRequestQueue = newRequestQueue();
        }
        return sRequestQueue;
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }

    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (sDownloadQueue == null) {
            sDownloadQueue = newDownloadQueue();
        }
        return sDownloadQueue;
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue(3);
    }
}
