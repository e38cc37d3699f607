/*
 * Adapts NoHttp's OnResponseListener to the app's HttpListener by forwarding only success and
 * failure, with the same what and response. Start and finish events are dropped, and a null
 * callback discards everything.
 */
package com.peldetro.base.update.http;

import com.peldetro.base.http.HttpListener;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public class HttpResponseListener<T> implements OnResponseListener<T> {
    private HttpListener<T> mCallback;

    public HttpResponseListener(HttpListener<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(int what, Response<T> response) {
        if (mCallback != null) {
            mCallback.onSucceed(what, response);
        }
    }

    @Override
    public void onFailed(int what, Response<T> response) {
        if (mCallback != null) {
            mCallback.onFailed(what, response);
        }
    }

    @Override
    public void onFinish(int what) {
    }
}
