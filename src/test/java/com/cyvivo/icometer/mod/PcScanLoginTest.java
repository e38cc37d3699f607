/*
 * Tests the PC QR login helpers without any screen. canUseLogin accepts scanned JSON that carries
 * InnetPath or OutnetPath and rejects JSON with neither, as well as text that is not JSON.
 * isRightAddress matches a host against either path. getIcometPcscan builds the qrCodeLogin URL
 * from a base address, the GUID as cname and the encoded login JSON, and BackendStandIn must
 * accept that URL for the right password only.
 */
package com.cyvivo.icometer.mod;

import com.cyvivo.icometer.GoutersShout;
import com.cyvivo.msyk.AppRun;
import com.peldetro.base.http.OnJsonResponse;
import com.peldetro.base.utils.BaseNoHttpUtil;
import com.peldetro.base.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The PC QR login helpers. */
@RunWith(RobolectricTestRunner.class)
public class PcScanLoginTest {

    @Test
    public void scanResultIsUsableWithEitherPathAndMatchesByEitherPath() {
        GoutersShout shout = GoutersShout.getInstance();
        assertTrue(shout.canUseLogin("{\"InnetPath\":\"http://10.0.0.2\",\"GUID\":\"g\"}"));
        assertTrue(shout.canUseLogin("{\"OutnetPath\":\"http://www.platform.example\",\"GUID\":\"g\"}"));
        assertFalse(shout.canUseLogin("{\"GUID\":\"g\"}"));
        assertFalse(shout.canUseLogin("{not json"));

        PcScanResult both = new JsonUtils<PcScanResult>().parse(
                "{\"InnetPath\":\"http://10.0.0.2:8080/x\",\"OutnetPath\":\"http://www.platform.example/x\"}", PcScanResult.class);
        assertTrue(both.isRightAddress("www.platform.example"));
        assertTrue(both.isRightAddress("10.0.0.2"));
        assertFalse(both.isRightAddress("www.other.example"));
    }

    /** The login URL carries the account as Base64 + URL-encoded JSON the server can read back. */
    @Test
    public void loginUrlCarriesTheAccountTheServerAccepts() {
        AppRun.server();
        // OutnetPath only makes the scan usable. The URL's base comes from the first argument, as
        // the prefix check shows.
        PcScanResult scan = new JsonUtils<PcScanResult>().parse("{\"OutnetPath\":\"x\",\"GUID\":\"pc-42\"}", PcScanResult.class);
        String ok = scan.getIcometPcscan("http://www.platform.example", new LoginContent().setUser("teacher01").setPwd("123456").getJson());
        String bad = scan.getIcometPcscan("http://www.platform.example", new LoginContent().setUser("teacher01").setPwd("654321").getJson());
        assertTrue(ok.startsWith("http://www.platform.example/peldetro_yy/new_base/qrCodeLogin?cname=pc-42&content="));
        // Base64 output with line breaks would put a newline in the URL, so the encoded content
        // must stay on one line.
        assertFalse(ok.contains("\n"));
        assertTrue(ask(ok).contains("\"success\":true"));
        assertTrue(ask(bad).contains("\"success\":false"));
    }

    /**
     * Sends a GET through the app's own HTTP utility and waits up to 30 s. Success gives the body
     * and failure gives the message, so either way a String comes back for the contains checks.
     */
    private static String ask(String url) {
        String[] answer = new String[1];
        BaseNoHttpUtil.getInstance().httpGetRequest(url, new OnJsonResponse() {
            @Override
            protected void onSuccess(String json) {
                answer[0] = json;
            }

            @Override
            protected void onFailed(String message) {
                answer[0] = message;
            }
        }, 1);
        AppRun.until(() -> answer[0] != null);
        return answer[0];
    }
}
