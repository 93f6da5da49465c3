/*
 * Opens the HTML page screen the way the app does, through CommUtil.startHtmlDataView, and checks
 * that its WebView refuses mixed content.
 */
package com.symetor.ecpmobile.ecp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ynt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void pagesLoadNoPlainHttpContent() {
        CommUtil.startHtmlDataView(RuntimeEnvironment.getApplication(), "<p>page</p>", "Title");
        // startHtmlDataView starts the screen from the application context, so the intent is taken
        // from the application's shadow rather than from an activity's.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        WebView web = controller.get().findViewById(R.id.webview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Drives the screen through the rest of its lifecycle so that its teardown code runs as
        // well.
        controller.pause().stop().destroy();
    }
}
