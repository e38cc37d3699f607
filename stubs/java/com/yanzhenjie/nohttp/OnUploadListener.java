// Stand-in for the NoHttp library (not the real one): progress of one FileBinary in a multipart
// body, called on the main looper.
package com.yanzhenjie.nohttp;

public interface OnUploadListener {
    void onStart(int what);

    void onCancel(int what);

    void onProgress(int what, int progress);

    void onFinish(int what);

    void onError(int what, Exception exception);
}
