// Stand-in for the NoHttp library (not the real one): the callbacks of a queued download, called on
// the main looper. onStart(isResume, rangeSize = bytes already on disk, headers, allCount = whole
// size or -1), onProgress(percent, bytes downloaded so far, speed in bytes/s), then exactly one of
// onFinish(path), onDownloadError(exception) or onCancel.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

public interface DownloadListener {
    void onDownloadError(int what, Exception exception);

    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
