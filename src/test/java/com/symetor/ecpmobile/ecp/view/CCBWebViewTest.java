/*
 * Builds a CCBWebView and a CCBWebView2 for a blank page. It checks that the first's WebView never
 * loads mixed content and that the second holds its WebView as a direct child.
 */
package com.symetor.ecpmobile.ecp.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.webkit.WebSettings;

import com.symetor.ecpmobilecore.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCBWebViewTest {

    @Test
    public void pagesGetAWebViewThatRefusesMixedContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject page = new JSONObject("{\"url\":\"about:blank\"}");
        CCBWebView web = new CCBWebView(activity, page, "w1", "p", null);
        // MIXED_CONTENT_NEVER_ALLOW blocks insecure http resources on an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getWebview().getSettings().getMixedContentMode());
        CCBWebView2 web2 = new CCBWebView2(activity, page, "w2", "p", null);
        assertEquals(web2, web2.getWebview().getParent());
    }
}
