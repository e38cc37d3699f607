// Stand-in for the NoHttp library (not the real one): the callbacks of a queued request, called on
// the main looper: onStart, then onSucceed (an answer, whatever its code) or onFailed (no answer),
// then onFinish.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
