/*
 * Tests the WeChat payment path of the VIP page: MainScreen.bridge calls wxPay for the page, and
 * WXPayEntryActivity later turns WeChat's answer into a javascript:wxPaySuccess call carrying a
 * state. vipPage opens the main screen for a student and starts a VIPActivity over it. answer
 * delivers a PayResp through the SDK's MMessageActV2 channel, so the entry activity gets the
 * intent as WeChat would send it. tearDown closes the screens after each test.
 */
package com.cyvivo.msyk.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.cyvivo.msyk.AppRun;
import com.cyvivo.msyk.MainScreen;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.ui.WebViewLayout;
import com.cyvivo.msyk.ui.activity.VIPActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static com.cyvivo.msyk.MainScreen.idle;
import static com.cyvivo.msyk.MainScreen.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @After
    public void tearDown() {
        MainScreen.close();
    }

    private static WebViewLayout vipPage() throws Exception {
        MainScreen.open("student01");
        VIPActivity vip = (VIPActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), VIPActivity.class));
        return vip.findViewById(R.id.wvl_vip);
    }

    @Test
    public void payWithoutWeChatTellsThePage() throws Exception {
        WebViewLayout vip = vipPage();
        ShadowWebView page = page(vip);
        MainScreen.bridge(vip).wxPay("");                       // nothing to pay
        idle(0);
        // An empty request sends nothing to the page.
        assertNull(page.getLastEvaluatedJavascript());
        // A valid request without WeChat installed gives the page state 3, and a toast tells the
        // user.
        MainScreen.bridge(vip).wxPay("{\"cp_id\":\"c01\",\"identity_id\":6,\"person_id\":1002}");
        idle(0);
        assertEquals("javascript:wxPaySuccess('3')", page.getLastEvaluatedJavascript());
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    /** WeChat's answer as WeChat sends it to the app's entry activity, through the SDK's own channel. */
    private static WXPayEntryActivity answer(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        // Only errCode changes between calls; the prepay id stays fixed.
        resp.errCode = errCode;
        resp.prepayId = "wx0001";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        // send must succeed and leave its intent in the application's queue of started activities;
        // that intent then builds the entry activity.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    @Test
    public void weChatAnswerReachesThePage() throws Exception {
        ShadowWebView page = page(vipPage());
        // codes and states pair by index: 0 gives "1", -1 gives "0", -2 gives "2" and -5 gives
        // "-1".
        int[] codes = {0, -1, -2, -5};
        String[] states = {"1", "0", "2", "-1"};
        for (int i = 0; i < codes.length; i++) {
            WXPayEntryActivity entry = answer(codes[i]);
            // The entry finishes as soon as it has handled the answer; idle(0) then delivers the
            // call to the page.
            assertTrue(entry.isFinishing());
            idle(0);
            assertEquals("errCode " + codes[i], "javascript:wxPaySuccess('" + states[i] + "')", page.getLastEvaluatedJavascript());
        }

        // not from WeChat: the entry closes, the page hears nothing
        WXPayEntryActivity stranger = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)).setup().get();
        assertTrue(stranger.isFinishing());
        idle(0);
        // "-1" is still there from the last answer (-5), so the intent without a WeChat answer
        // caused no new call.
        assertEquals("javascript:wxPaySuccess('-1')", page.getLastEvaluatedJavascript());
    }
}
