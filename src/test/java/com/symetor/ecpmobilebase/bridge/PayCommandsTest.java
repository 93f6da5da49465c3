/*
 * Drives the Pay and CCBPay bridge commands through WebBridge.onJsPrompt, the way a page's
 * prompt() would, against a BackendStandIn whose address reaches the app through the ServerSetting
 * system property. Each test checks the prompt's immediate answer. It then polls the main looper
 * until the WebView has evaluated the script that publishes the command's event, and checks that
 * the event reports failure. setUp must build the backend, property and bridge before call() can
 * be used. tearDown clears the property and stops the backend so the next test starts fresh.
 */
package com.symetor.ecpmobilebase.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.app.ServerSetting;
import com.symetor.ecpmobilecore.BaseApplication;
import com.symetor.stub.backend.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pay and CCBPay as a page calls them; the payment stand-in answers unpaid, which the page gets as a failed event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PayCommandsTest {
    private BackendStandIn backend;
    private WebBridge bridge;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start(0);
        System.setProperty(ServerSetting.PROPERTY, backend.address());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        webView.setTag("7");
        activity.setContentView(webView);
        bridge = new WebBridge(activity, webView);
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerSetting.PROPERTY);
        backend.stop();
    }

    private JSONObject call(String command, JSONObject data) throws Exception {
        // The confirm callback does nothing; the answer is read back with getStringResult once
        // onJsPrompt returns, so the bridge must set it before returning.
        JsPromptResult result = new JsPromptResult(r -> { });
        // The command name travels as the prompt message and the request JSON as the default
        // value.
        bridge.onJsPrompt(webView, "file:///page.html", command, data.toString(), result);
        return new JSONObject(result.getStringResult());
    }

    private String publishedEvent(String eventId) throws InterruptedException {
        // Polls up to 100 times with 100 ms sleeps, about ten seconds in all, because the event is
        // published later. Idling the main looper runs the posted work before each check. Returns
        // null if no matching script appears, which the tests turn into an assertNotNull failure.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // Only the last evaluated script is examined, and the event id inside the publish call
            // tells pay1 from pay2.
            if (js != null && js.contains("PJF.event.publish('" + eventId + "'")) {
                return js;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void payFetchesTheMerchantAndReachesOnFailed() throws Exception {
        // params is sent as a JSON string nested inside data, not as a nested object.
        JSONObject params = new JSONObject().put("pkPreOrder", "PO-77").put("pkOrganization", "101").put("payment", "88.00");
        JSONObject data = new JSONObject().put("eventId", "pay1").put("params", params.toString());
        assertTrue(call("Pay", data).getBoolean("success"));
        String js = publishedEvent("pay1");
        assertNotNull(js);
        assertTrue(js, js.contains("\\\"success\\\":false")); // the event text, quoted for the script
    }

    @Test
    public void ccbPayReachesOnFailed() throws Exception {
        // CCBPay takes its params as a query-style string of key=value pairs rather than JSON.
        JSONObject data = new JSONObject().put("eventId", "pay2").put("params", "MERCHANTID=1&ORDERID=PO-78");
        assertTrue(call("CCBPay", data).getBoolean("success"));
        String js = publishedEvent("pay2");
        assertNotNull(js);
        assertTrue(js, js.contains("\\\"success\\\":false")); // the event text, quoted for the script
    }
}
