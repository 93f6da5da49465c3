/*
 * Forwards a page's request to another webview. The request is tagged with the caller's webview
 * tag under srcWebviewID and posted through HandlerHelper with no delay, then the call returns an
 * empty success.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDinvokeWebviewJs extends BaseCMD {

    public CMDinvokeWebviewJs(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        data.put("srcWebviewID", mWebView.getTag());
        // 102: forward the call to another webview
        HandlerHelper.getInstance().sendMessage(true, 0, 102,
                data);
        return mBridge.buildReturn(true, "");
    }
}
