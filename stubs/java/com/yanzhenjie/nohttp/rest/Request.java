// Stand-in for the NoHttp library (not the real one): a request whose answer body is turned into a
// T. execute() runs the exchange on the calling thread, trying again after network errors as often
// as the retry count says.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class Request<T> extends BasicRequest {

    public Request(String url, RequestMethod method) {
        super(url, method);
    }

    /** Turns the answer body (of any status code) into the result. */
    protected abstract T parse(Headers headers, byte[] body) throws Exception;

    /**
     * Any answer (whatever its code) gives a Response without exception; a network or parse error
     * gives one with the exception set and, when no answer came, code 0.
     */
    Response<T> execute() {
        for (int attempt = 0; ; attempt++) {
            Headers headers = new Headers();
            HttpURLConnection connection = null;
            try {
                connection = connect();
                int code = connection.getResponseCode();
                headers = new Headers(code, connection.getHeaderFields());
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                return new Response<>(headers, parse(headers, readAll(in)), null);
            } catch (Exception e) {
                if (!(e instanceof IOException) || attempt >= getRetryCount() || isCanceled() || isUploadCanceled()) {
                    return new Response<>(headers, null, e);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream input = in) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        }
        return out.toByteArray();
    }
}
