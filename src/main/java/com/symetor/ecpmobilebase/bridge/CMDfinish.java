/*
 * Closes the Activity that hosts the web view when the page asks to finish.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDfinish extends BaseCMD {

    public CMDfinish(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {
        String result = null;

        // finish() only asks the Activity to close, so the reply below is still built and
        // returned.
        mContext.finish();
        result = mBridge.buildReturn(true, null);
        return result;
    }
}
