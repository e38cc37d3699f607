/*
 * Abstract download listener that reduces NoHttp's download events to two outcomes. onFinish
 * passes the saved file path to onSuccess, while an error or a cancellation calls onFailed; a
 * cancellation passes the text "onCancel". Start and progress events are ignored.
 */
package com.peldetro.base.http;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;

/**
 * 下载
 */
public abstract class SimpleDownload implements DownloadListener {
    @Override
    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {}

    @Override
    public void onDownloadError(int what, Exception e) {
        onFailed(e.getMessage());
    }

    @Override
    public void onFinish(int what, String filePath) {
        onSuccess(filePath);
    }

    @Override
    public void onProgress(int what, int progress, long fileCount, long speed) {}

    @Override
    public void onCancel(int what) {
        onFailed("onCancel");
    }


    protected abstract void onSuccess(String filePath);
    protected abstract void onFailed(String msg);
}
