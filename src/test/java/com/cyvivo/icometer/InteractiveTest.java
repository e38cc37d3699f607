/*
 * Checks that messages posted to an account reach the app in order, and in which form. While no
 * callback is set, each message arrives as a 2401 handler message. Once a CallBackMsg is set,
 * messages go to it instead. After recycle, nothing arrives. tearDown recycles the listener and
 * clears the 2401 handler, so the next test starts with neither.
 */
package com.cyvivo.icometer;

import android.os.Looper;
import android.os.Message;

import com.cyvivo.icometer.iml.CallBackMsg;
import com.cyvivo.msyk.AppRun;
import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.mod.HandlerRunnable;
import com.peldetro.base.mod.UserBean;
import com.peldetro.base.utils.HandlerUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** GoutersShout.startICometListen, InteractiveThread, Interactive, MsgContent. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveTest {

    @After
    public void tearDown() {
        GoutersShout.getInstance().recycle();
        HandlerUtils.getInstance().clearId(2401);
    }

    @Test
    public void messagesArriveInOrderAs2401OrToTheCallbackUntilRecycled() throws Exception {
        BackendStandIn server = AppRun.server();
        // nanoTime keeps the account name unique on the shared server. The returned id becomes the
        // current user's person id.
        int person = server.addAccount("icomet" + System.nanoTime(), "123456", null, 6, "互动", 102, "高一(2)班");
        UserBean user = new UserBean();
        user.setPerson_id(person);
        BaseApplication.getInstance().setUserBean(user);
        List<String> posted = new ArrayList<>(), called = new ArrayList<>();
        // The instance is never stored, yet it is expected to receive 2401 messages; it records
        // each message's obj, a String, in posted.
        new HandlerRunnable() {
            @Override
            protected int initMsgId() {
                return 2401;
            }

            @Override
            protected void runByMessage(Message message) {
                posted.add((String) message.obj);
            }
        };

        // no callback set: message 2401 with the content
        server.post(person, "m1");
        GoutersShout.getInstance().startICometListen();
        // Starting the listener twice checks that only one of them delivers, so m1 must appear
        // exactly once.
        GoutersShout.getInstance().startICometListen(); // the first listener stops: each message comes once
        AppRun.until(() -> !posted.isEmpty());
        assertEquals("m1", posted.get(0));

        GoutersShout.getInstance().setCallBackMsg(new CallBackMsg() {
            @Override
            public void onInteractiveMsg(String msg) {
                called.add(msg);
            }

            @Override
            public void onOnlyLoginMacChange() {
            }
        });
        server.post(person, "m2");
        server.post(person, "m3");
        server.post(person, "m4");
        AppRun.until(() -> called.size() == 3);
        assertEquals(Arrays.asList("m2", "m3", "m4"), called);

        // After recycle, m5 answers the poll that is still open. The loop gives 20 rounds of 100
        // ms of looper time plus 50 ms of real sleep, so a late delivery would have time to show
        // up in called or posted.
        GoutersShout.getInstance().recycle();
        server.post(person, "m5"); // answers the poll that was waiting
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("m2", "m3", "m4"), called);
        assertEquals(Arrays.asList("m1"), posted);
    }
}
