/*
 * Abstract NoHttp bitmap listener that narrows the callbacks to onSuccess with the bitmap or
 * onFailed with a message. A success callback whose HTTP status is not 200 is reported through
 * onFailed. A failure with no response or no headers is dropped without calling onFailed.
 */
package com.peldetro.base.http;

import android.graphics.Bitmap;

import com.peldetro.logreport.save.imp.LogWriter;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * 数据返回
 * */
public abstract class OnBitmapResponse implements OnResponseListener<Bitmap> {
	private String TAG="NoHttpJson";
	@Override
	public void onSucceed(int what, Response<Bitmap> response) {
		int code = response.getHeaders().getResponseCode();
		if (code == 200) {
			onSuccess(response.get());
		} else {
			String exception = "Succeed CallBack ResponseCode :" + code;
			LogWriter.d(TAG,exception);
			onFailed(exception);
		}
	}

	@Override
	public void onFailed(int what, Response<Bitmap> response) {
		if (response == null || response.getHeaders() == null) return;
		// The failure text is the status code, then '!', then the exception's string form.
		onFailed(response.getHeaders().getResponseCode()+"!"+response.getException());
	}

	@Override
	public void onStart(int what) {

	}

	@Override
	public void onFinish(int what) {

	}

	protected abstract void onSuccess(Bitmap jsonRes);
	protected abstract void onFailed(String message);
}
