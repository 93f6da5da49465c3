/*
 * Reports shell build information to the page as a fixed JSON object whose isRelease flag is
 * always true, returned as a success without reading the request data.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDgetShellVersionInfo extends BaseCMD {

    public CMDgetShellVersionInfo(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }


    @Override
    public String doWork(JSONObject data) {
        JSONObject json = new JSONObject();
        json.put("isRelease", true);
        return mBridge.buildReturn(true, json.toString());
    }
}
