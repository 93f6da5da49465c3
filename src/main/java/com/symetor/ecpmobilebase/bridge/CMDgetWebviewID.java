/*
 * Returns the calling webview's tag as webviewID together with a creatorID fixed at "-1". It puts
 * the tag object itself rather than its string form and never consults the creator cache.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDgetWebviewID extends BaseCMD {

    public CMDgetWebviewID(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        JSONObject value = new JSONObject();
        value.put("webviewID", mWebView.getTag());
        value.put("creatorID", "-1");
        return mBridge.buildReturn(true, value.toString());
    }
}
