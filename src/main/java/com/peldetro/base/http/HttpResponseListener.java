/*
 * Adapter that forwards NoHttp success and failure callbacks to an HttpListener and skips them
 * when that listener is null. Start and finish events are dropped.
 */
package com.peldetro.base.http;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * 封装一层事件，可定制处理
 */

public class HttpResponseListener<T> implements OnResponseListener<T> {
	private HttpListener<T> mCallback;

	public HttpResponseListener(HttpListener<T> callback) {
		this.mCallback = callback;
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
