/*
 * Calls each BaseNoHttpUtil request method against the test backend and checks what comes back.
 * The answers checked are a login's JSON for the right user, a server error text, a 404 reported
 * as a failure, and a held request ended by its read timeout. call wraps a request in an
 * OnJsonResponse that keeps the JSON on success, or "failed " plus the message on failure. It then
 * waits until either arrives and returns it.
 */
package com.peldetro.base.utils;

import com.cyvivo.msyk.AppRun;
import com.peldetro.base.http.OnJsonResponse;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** BaseNoHttpUtil's request kinds reach the server with their parameters and timeouts. */
@RunWith(RobolectricTestRunner.class)
public class BaseNoHttpUtilTest {
    /**
     * teacher01 logs in as person_id 1001 and student01 as 1002, so each answer shows which
     * credentials the server received.
     */
    private static final String LOGIN = "http://www.school-platform.example/peldetro_yy/login/doLogin";

    private static String call(Consumer<OnJsonResponse> send) {
        // A one-slot array, because the anonymous callback can only capture effectively final
        // locals.
        String[] answer = new String[1];
        send.accept(new OnJsonResponse() {
            @Override
            protected void onSuccess(String json) {
                answer[0] = json;
            }

            @Override
            protected void onFailed(String message) {
                answer[0] = "failed " + message;
            }
        });
        AppRun.until(() -> answer[0] != null);
        return answer[0];
    }

    private static void has(String answer, String part) {
        assertTrue(answer, answer.contains(part));
    }

    @Test
    public void requestsCarryTheirParameters() {
        // Only called; the server it returns is not needed here.
        AppRun.server();
        BaseNoHttpUtil http = BaseNoHttpUtil.getInstance();
        Map<String, String> student = new HashMap<>();
        student.put("user", "student01");
        student.put("pwd", "123456");
        // The teacher's credentials go in the GET query string; the student's go in the map that
        // the POST calls send as form fields.
        String teacher = LOGIN + "?user=teacher01&pwd=123456";

        has(call(cb -> http.httpGetRequest(teacher, cb, 3)), "\"person_id\":1001");
        has(call(cb -> http.httpPostRequest(LOGIN, cb, 3, student)), "\"person_id\":1002");
        has(call(cb -> http.timeTryPostRequest(LOGIN, cb, 3000, student)), "\"person_id\":1002");
        has(call(cb -> http.httpTryGetRequest(teacher, cb, 1)), "\"person_id\":1001");
        has(call(cb -> http.httpTryGetRequest(teacher, cb)), "\"person_id\":1001");
        has(call(cb -> http.timeTryGetRequest(teacher, cb, 3000)), "\"person_id\":1001");
        // No credentials are sent, so the answer contains 账号不存在 (account does not exist).
        has(call(cb -> http.httpTryPostRequest(LOGIN, cb, 1)), "账号不存在");
        // An unknown path gives 404, which reaches onFailed with this message.
        has(call(cb -> http.httpGetRequest(LOGIN + "/none", cb, 3)), "failed Succeed CallBack ResponseCode :404");
    }

    /** The read timeout cuts a poll the server holds for 20 s. */
    @Test
    public void readTimeoutsEndAHeldRequest() {
        AppRun.server();
        // nanoTime gives a channel name of its own on each run.
        String held = "http://www.platform.example/icomet/sub?cname=held" + System.nanoTime() + "&seq=1";
        for (int variant = 0; variant < 2; variant++) {
            Response<?>[] failed = new Response<?>[1];
            OnResponseListener<String> listener = new OnResponseListener<String>() {
                public void onStart(int what) {
                }

                public void onSucceed(int what, Response<String> response) {
                    // Any answer means the request was not cut, so it fails the test.
                    throw new AssertionError("answered: " + response.getHeaders().getResponseCode());
                }

                public void onFailed(int what, Response<String> response) {
                    failed[0] = response;
                }

                public void onFinish(int what) {
                }
            };
            long start = System.currentTimeMillis();
            if (variant == 0) {
                // Both variants set a 700 ms timeout.
                BaseNoHttpUtil.getInstance().timeGetRequest(held, listener, 700);
            } else {
                BaseNoHttpUtil.getInstance().timeTryGetRequest(held, listener, 0, 700);
            }
            AppRun.until(() -> failed[0] != null);
            // Far under the 20 s hold, so the failure came from the timeout and not from the
            // server.
            assertTrue(System.currentTimeMillis() - start < 10000);
            assertNotNull(failed[0].getException());
        }
    }
}
