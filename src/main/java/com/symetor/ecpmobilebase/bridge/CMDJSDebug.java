/*
 * Turns JS debugging on or off through the JSDebugUtil singleton using the exejs flag, which
 * defaults to true when absent. The reply's success flag is whatever setEnableDebug returns.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilebase.JSDebugUtil;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDJSDebug extends BaseCMD {

    public CMDJSDebug(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String result = "";
        boolean exejs = data.optBoolean("exejs", true);
        JSDebugUtil util = JSDebugUtil.getInstance();
        boolean flag = util.setEnableDebug(exejs);
        result = mBridge.buildReturn(flag, "");


        return result;
    }


}
