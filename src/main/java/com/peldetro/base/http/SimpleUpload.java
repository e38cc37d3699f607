/*
 * Abstract upload listener that turns the finish event into onSuccess and an error into onFailed
 * with the exception's message. Start, progress and cancel events do nothing here.
 */
package com.peldetro.base.http;

import com.yanzhenjie.nohttp.OnUploadListener;

/**
 * 上传
 */
public abstract class SimpleUpload implements OnUploadListener {


    @Override
    public void onStart(int what) {

    }

    @Override
    public void onFinish(int what) {
        onSuccess();
    }

    @Override
    public void onProgress(int what, int progress) {

    }

    @Override
    public void onError(int what, Exception exception) {
        onFailed(exception.getMessage());
    }

    @Override
    public void onCancel(int what) {

    }


    protected abstract void onSuccess();
    protected abstract void onFailed(String msg);
}
