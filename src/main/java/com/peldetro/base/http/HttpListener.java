package com.peldetro.base.http;

import com.yanzhenjie.nohttp.rest.Response;

/**
 * 请求结果回调, called on the main thread through HttpResponseListener.
 */
public interface HttpListener<T> {

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);
}
