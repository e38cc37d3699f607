package com.peldetro.base.http;

import android.content.Context;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * 请求队列: its own NoHttp request queue (so uploads and pay orders do not wait behind
 * BaseNoHttpUtil's traffic), and NoHttp's download queue.
 */
public class CallServer {

    private static CallServer sInstance;

    private final RequestQueue mRequestQueue;

    private CallServer() {
        mRequestQueue = NoHttp.newRequestQueue();
    }

    public static synchronized CallServer getRequestInstance() {
        if (sInstance == null) {
            sInstance = new CallServer();
        }
        return sInstance;
    }

    public static DownloadQueue getDownloadInstance() {
        return NoHttp.getDownloadQueueInstance();
    }

    /**
     * Queues the request; success and failure reach callback on the main thread. No loading
     * dialog is shown, so context, canCancel and isLoading have no effect.
     */
    public <T> void add(Context context, int what, Request<T> request, HttpListener<T> callback, boolean canCancel, boolean isLoading) {
        mRequestQueue.add(what, request, new HttpResponseListener<>(callback));
    }
}
