/*
 * Reports whether the hosting WebActivity currently shows its header, as the text true or false.
 * Filling in webviewID from the tag when it is absent does not change the answer.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.activity.WebActivity;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDisHeaderShow extends BaseCMD {

    public CMDisHeaderShow(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        if (!data.has("webviewID")) data.put("webviewID", mWebView.getTag().toString());
        return mBridge.buildReturn(true, "" + ((WebActivity) mContext).isHeaderShow());
    }
}
