/*
 * Tests for WebActivity open it through the app's own launch helpers, check that the started
 * intent resolves to WebActivity, build it under Robolectric and record each controller so
 * closePages can shut it down after the test. PageWebView shadows every WebView: it records each
 * evaluated script in a static list and returns a fixed picture when a page is captured. prompt
 * calls the web view's chrome client directly and parses its answer. notified keeps idling the
 * main looper until the last evaluated script is a shellNotify for the given event. A page must be
 * opened before prompt or notified is used on it.
 */
package com.symetor.ecpmobilebase.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.activity.WebActivity;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.util.IntentHelper;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Opens web pages the way the app does (action appccbecpmobileocc_web) and calls the bridge as a page would. */
abstract class WebPageTestBase {
    /** A web view that draws its page (a plain 40x30 picture, as on a device) and keeps the scripts run in it. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Static, so it is shared by every shadowed web view and every test; startedPage clears it
         * each time a page opens.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected Picture capturePicture() {
            Picture p = new Picture();
            // A blue 40x30 recording gives capture code non-empty content whatever the page holds.
            Canvas c = p.beginRecording(40, 30);
            c.drawColor(Color.BLUE);
            p.endRecording();
            return p;
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The script is recorded before delegating so scriptsWith sees it; calling super keeps
            // the shadow's last-evaluated script, which notified reads.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }

        /**
         * Counts scripts, not occurrences: for the scripts "a(1)", "b" and "a(2)a(3)", part "a("
         * gives 2.
         */
        static int scriptsWith(String part) {
            int n = 0;
            for (String s : scripts) {
                n += s.contains(part) ? 1 : 0;
            }
            return n;
        }
    }

    /**
     * Every controller started during the test, in order, so closePages can take each one through
     * pause, stop and destroy.
     */
    final List<ActivityController<WebActivity>> pages = new ArrayList<>();

    WebActivity openPage() {
        // Expected to start an activity that startedPage then picks up from the shadow
        // application.
        CommUtil.startHtmlDataView(RuntimeEnvironment.getApplication(), "<p>page</p>", "Title");
        return startedPage();
    }

    WebActivity openPage(Bundle webData) {
        IntentHelper.startIntent2Activity(RuntimeEnvironment.getApplication(), "appccbecpmobileocc_web", webData);
        return startedPage();
    }

    /**
     * Clears the script list first, so counts reflect only this page. getNextStartedActivity takes
     * the intent the launch helper started, and the assertion proves that it resolves to
     * WebActivity before setup runs the activity through create, start and resume.
     */
    private WebActivity startedPage() {
        PageWebView.scripts.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(WebActivity.class.getName(), info.activityInfo.name);
        ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class, intent).setup();
        pages.add(page);
        return page.get();
    }

    @After
    public void closePages() {
        for (ActivityController<WebActivity> page : pages) {
            page.pause().stop().destroy();
        }
    }

    static WebView webView(WebActivity page) {
        return page.findViewById(R.id.webview);
    }

    /** prompt(name, params) as the page calls it; answers the JSON the page gets back. */
    static JSONObject prompt(WebActivity page, String name, String params) throws Exception {
        WebView view = webView(page);
        // A no-op listener is enough because only the string the chrome client confirms is read
        // back.
        JsPromptResult result = new JsPromptResult(r -> { });
        view.getWebChromeClient().onJsPrompt(view, "file:///page", name, params, result);
        // Parsing fails the test when the answer is not a JSON object.
        return new JSONObject(result.getStringResult());
    }

    /** Waits for PJF.shellNotify('<eventId>', {...}) on the page and answers its JSON. */
    static JSONObject notified(WebActivity page, String eventId) throws Exception {
        // The closing quote after the id keeps event "a" from matching "ab", and the comma marks
        // where the JSON starts.
        String head = "PJF.shellNotify('" + eventId + "',";
        // At most 500 rounds with 20 ms sleeps, so about ten seconds plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only the last evaluated script is checked, so a notify followed by another script
            // before this check is not seen.
            String js = shadowOf(webView(page)).getLastEvaluatedJavascript();
            if (js != null && js.contains(head)) {
                // Takes the text between the head and the last ')': for
                // PJF.shellNotify('e1',{"ok":1}) this gives {"ok":1}.
                return new JSONObject(js.substring(js.indexOf(head) + head.length(), js.lastIndexOf(')')));
            }
            Thread.sleep(20);
        }
        fail("page not notified: " + eventId);
        return null;
    }
}
