/*
 * Command that ignores its input and answers with a successful, empty reply built by the bridge's
 * buildReturn. It does no other work.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDCCBAccountSJSW01 extends BaseCMD {


    public CMDCCBAccountSJSW01(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {

        String result ="";

        result = mBridge.buildReturn(true, "");
        return result;
    }
}
