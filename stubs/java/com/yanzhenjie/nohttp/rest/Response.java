// Stand-in for the NoHttp library (not the real one): the outcome of a request. getHeaders() is
// never null (code 0 when no answer came); getException() is set when the request failed.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class Response<T> {
    private final Headers mHeaders;
    private final T mResult;
    private final Exception mException;

    Response(Headers headers, T result, Exception exception) {
        mHeaders = headers;
        mResult = result;
        mException = exception;
    }

    /** The parsed body, or null after a failure. */
    public T get() {
        return mResult;
    }

    public Headers getHeaders() {
        return mHeaders;
    }

    public Exception getException() {
        return mException;
    }

    /** An answer came and was parsed (whatever its status code). */
    public boolean isSucceed() {
        return mException == null;
    }

    /** The result as text ("" when there is none). */
    @Override
    public String toString() {
        return mResult == null ? "" : mResult.toString();
    }
}
