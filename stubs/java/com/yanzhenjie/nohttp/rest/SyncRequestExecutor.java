// Stand-in for the NoHttp library (not the real one): runs a request on the calling thread and
// returns its Response (see Response.isSucceed and getException).
package com.yanzhenjie.nohttp.rest;

public enum SyncRequestExecutor {
    INSTANCE;

    public <T> Response<T> execute(Request<T> request) {
        return request.execute();
    }
}
