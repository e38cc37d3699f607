/*
 * Abstract NoHttp string listener for JSON replies. A 200 status logs the body as JSON and passes
 * it to onSuccess. Any other status on the success path goes to onFailed, and a failure whose
 * response or headers are null is dropped.
 */
package com.peldetro.base.http;

import com.peldetro.logreport.save.imp.LogWriter;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * json数据返回
 * */
public abstract class OnJsonResponse implements OnResponseListener<String> {
	private String TAG="NoHttpJson";
	@Override
	public void onSucceed(int what, Response<String> response) {
		int code = response.getHeaders().getResponseCode();
		if (code == 200) {
			String jsonRes = response.get();
			LogWriter.json(TAG, jsonRes);
			onSuccess(jsonRes);
		} else {
			String exception = "Succeed CallBack ResponseCode :" + code;
			LogWriter.d(TAG,exception);
			onFailed(exception);
		}
	}

	@Override
	public void onFailed(int what, Response<String> response) {
		if (response == null || response.getHeaders() == null) return;
		// The text before the first '!' is the response code, and the exception's string form
		// follows it.
		onFailed(response.getHeaders().getResponseCode()+"!"+response.getException());
	}

	@Override
	public void onStart(int what) {

	}

	@Override
	public void onFinish(int what) {

	}

	protected abstract void onSuccess(String jsonRes);
	protected abstract void onFailed(String message);
}
