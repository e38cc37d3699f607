/*
 * Wraps NoHttp request creation in a lazily built singleton that owns two request queues. The
 * library's shared queue serves most GET and POST helpers, and a separate queue created for this
 * instance serves the read-timeout GET and bitmap requests. Each helper creates a string or image
 * request, sets its retry count or timeout, and hands it to a queue with a what code that comes
 * back in the callback. configHttp sets the global NoHttp defaults and has to run before the first
 * getInstance, because the constructor takes its queues from NoHttp.
 */
package com.peldetro.base.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.peldetro.base.http.Download;
import com.peldetro.base.http.OnBitmapResponse;
import com.peldetro.base.http.SimpleDownload;
import com.peldetro.logreport.save.imp.LogWriter;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.cache.DiskCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.util.Map;

public class BaseNoHttpUtil {
    private final static String TAG = "NoHttp";
    private RequestQueue mDefaultQueue;
    private RequestQueue mTimeOutQueue;
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance from
     * any thread.
     */
    private volatile static BaseNoHttpUtil instance = null;

    public static BaseNoHttpUtil getInstance() {
        if (instance == null) {
            synchronized (BaseNoHttpUtil.class) {
                if (instance == null) {
                    instance = new BaseNoHttpUtil();
                }
            }
        }
        return instance;
    }

    private BaseNoHttpUtil() {
        // The default queue is the library-wide one, so requests added here share it with any
        // other NoHttp user in the process; the second queue belongs to this instance alone.
        mDefaultQueue = NoHttp.getRequestQueueInstance();
        mTimeOutQueue = NoHttp.newRequestQueue();
    }

    /**
     * get请求
     */
    public void httpGetRequest(String url, OnResponseListener<String> resultCallback, int what) {
        LogWriter.d(TAG, "GetRequest:" + url);
        Request<String> stringRequest = NoHttp.createStringRequest(url, RequestMethod.GET);
        // The what value is passed through unchanged so the listener can tell which call a
        // response belongs to.
        mDefaultQueue.add(what, stringRequest, resultCallback);
    }

    /**
     * post请求
     */
    public void httpPostRequest(String url, OnResponseListener<String> resultCallback, int what,
                                Map<String, String> map) {
        LogWriter.d(TAG, "PostRequest:" + url);
        Request<String> stringRequest = NoHttp.createStringRequest(url, RequestMethod.POST);
        // A null map sends a POST with no parameters; each entry becomes one form parameter.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                stringRequest.add(entry.getKey(), entry.getValue());
            }
        }
        mDefaultQueue.add(what, stringRequest, resultCallback);
    }

    /**
     * 尝试循环请求
     */
    public void httpTryGetRequest(String url, OnResponseListener<String> resultCallback, int retryCount) {
        LogWriter.d(TAG, "TryGet:" + url);
        Request<String> getRequest = NoHttp.createStringRequest(url, RequestMethod.GET);
        getRequest.setRetryCount(retryCount);
        // The what code is fixed at 0 here and in the timeout helpers that use the default queue,
        // so callers sharing one listener cannot tell these requests apart by what.
        mDefaultQueue.add(0, getRequest, resultCallback);
    }

    /**
     * test try request
     */
    public void httpTryGetRequest(String url, OnResponseListener<String> resultCallback) {
        Request<String> getRequest = NoHttp.createStringRequest(url, RequestMethod.GET);
        // Defaults to three retries.
        getRequest.setRetryCount(3);
        mDefaultQueue.add(0, getRequest, resultCallback);
    }

    public void timeTryGetRequest(String url, OnResponseListener<String> resultCallback, int connectionTimeOut) {
        Request<String> getRequest = NoHttp.createStringRequest(url, RequestMethod.GET);
        // Only the connect timeout is changed; the read timeout stays at the configured default,
        // which is 5000 ms when set up by configHttp.
        getRequest.setConnectTimeout(connectionTimeOut);
        mDefaultQueue.add(0, getRequest, resultCallback);
    }

    public void timeTryPostRequest(String url, OnResponseListener<String> resultCallback, int connectionTimeOut, Map<String, String> map) {
        Request<String> getRequest = NoHttp.createStringRequest(url, RequestMethod.POST);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                getRequest.add(entry.getKey(), entry.getValue());
            }
        }
        getRequest.setConnectTimeout(connectionTimeOut);
        mDefaultQueue.add(0, getRequest, resultCallback);
    }

    public void timeTryGetRequest(String url, OnResponseListener<String> resultCallback, int retryNumber, int readTimeOut) {
        Request<String> getRequest = NoHttp.createStringRequest(url, RequestMethod.GET);
        // This overload sets the retry count and the read timeout, not the connect timeout, even
        // though it shares its name with the overload above.
        getRequest.setRetryCount(retryNumber);
        getRequest.setReadTimeout(readTimeOut);
        mDefaultQueue.add(0, getRequest, resultCallback);
    }

    public void timeGetRequest(String url, OnResponseListener<String> resultCallback, int readTimeOut) {
        Request<String> getRequest = NoHttp.createStringRequest(url, RequestMethod.GET);
        getRequest.setReadTimeout(readTimeOut);
        // Uses this instance's own queue with what 67 instead of the shared queue.
        mTimeOutQueue.add(67, getRequest, resultCallback);
    }

    public void httpTryPostRequest(String url, OnResponseListener<String> resultCallback, int retryCount) {
        LogWriter.d(TAG, "TryPost:" + url);
        Request<String> stringRequest = NoHttp.createStringRequest(url, RequestMethod.POST);
        stringRequest.setRetryCount(retryCount);
        mDefaultQueue.add(67, stringRequest, resultCallback);
    }

    /**
     * 使用NoHttp的简单下载器下载文件。
     *
     * @param downloadUrl      下载url
     * @param saveFileDir      保存文件的目录。
     * @param downloadCallback 下载回调
     */
    public void simpleDownload(String downloadUrl, String saveFileDir, String fileName, SimpleDownload downloadCallback) {
        // Delegates to the Download singleton; neither queue of this class is used.
        Download.getInstance().start(downloadUrl, saveFileDir, fileName, downloadCallback);
    }

    public void simpleBitmap(String imgUrl, OnBitmapResponse listener) {
        // All backslashes are stripped from the URL first, so a JSON-escaped slash \/ becomes /.
        // The request retries three times on this instance's own queue.
        Request<Bitmap> bitmapRequest = NoHttp.createImageRequest(imgUrl.replaceAll("\\\\", ""), RequestMethod.GET);
        bitmapRequest.setRetryCount(3);
        mTimeOutQueue.add(67, bitmapRequest, listener);
    }

    public static void configHttp(Context context) {
        // Both timeouts are 5000 ms. Cookies are stored in the database only in the main process,
        // as decided by AppUtils.isCurrProcessName, which reads BaseApplication.getContext(), so
        // that context must already be set.
        NoHttp.initialize(InitializationConfig.newBuilder(context).readTimeout(5000)
                .cacheStore(new DiskCacheStore(context))
                .cookieStore(new DBCookieStore(context).setEnable(AppUtils.isCurrProcessName()))
                .connectionTimeout(5000)
                .build());
    }
}
