/*
 * Accepts a page log write request and answers with an empty success; the request data is not read
 * and nothing is stored here.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDjsLogWR extends BaseCMD {

    public CMDjsLogWR(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }


    @Override
    public String doWork(JSONObject data) {
        return mBridge.buildReturn(true, "");
    }
}
