/*
 * Headerless variant of CCBWebView: a LinearLayout that creates its own WebView in code, fills
 * itself with it and starts loading "url" from the JSON data in the constructor. Like CCBWebView
 * it records itself in GlobalDataHelper as the current web view tag and maps "webviewID"+webId to
 * the parent id, so both classes share the same global keys.
 */
package com.symetor.ecpmobile.ecp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symetor.ecpmobile.ecp.web.MobileWebViewClient;
import com.symetor.ecpmobilebase.bridge.ClientBridge;
import com.symetor.ecpmobilebase.bridge.MobileWebBridge;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * h5子页面WEB容器
 *
 */
@SuppressWarnings("deprecation")
public class CCBWebView2 extends LinearLayout {
    private Activity context;
    private JSONObject webViewData;
    private RelativeLayout parentView;
    private String webId;
    private String parentId;
    private WebView webview;

    @SuppressWarnings("ResourceType")
    public CCBWebView2(Activity context, JSONObject webViewData,
                       String webId, String parentId,
                       RelativeLayout parentView) {
        super(context);
        this.context = context;
        this.webViewData = webViewData;
        this.webId = webId;
        this.parentId = parentId;
        GlobalDataHelper.getInstance().put("pcurrentwebviewTag", webId);
        // The same global keys as CCBWebView, so constructing either class changes which view
        // counts as the current one.
        GlobalDataHelper.getInstance().put("webviewID" + webId, parentId);

        boolean show = webViewData.optBoolean("show", true);
        if (!show) {
            this.setVisibility(INVISIBLE);
        }
        // Created here rather than inflated, so there is no header bar and the WebView takes the
        // full width and height of this layout.
        webview = new WebView(context);
        addView(webview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webview.setTag(webId);
        // Settings and clients go in before loadUrl so the first load already uses them.
        setWebViewSettting(webview, webViewData);
        webview.loadUrl(webViewData.optString("url"));
    }

    public WebView getWebview() {
        return webview;
    }

    public String getWebId() {
        return webId;
    }

    public String getParentWebId() {
        return parentId;
    }

    @SuppressWarnings("ResourceType")
    @SuppressLint("JavascriptInterface")
    private void setWebViewSettting(WebView webView, JSONObject webviewParams) {
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAppCacheEnabled(true);
        // H5 storage支持
        setting.setDomStorageEnabled(true);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setSupportMultipleWindows(true);
        setting.setGeolocationEnabled(true);
        setting.setSavePassword(true);
        setting.setSaveFormData(false);
        setting.setDatabaseEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new MobileWebViewClient(webviewParams, context));
        webView.setWebChromeClient(new MobileWebBridge(context, webView));
        webView.addJavascriptInterface(new ClientBridge(webView), "client");
    }
}
