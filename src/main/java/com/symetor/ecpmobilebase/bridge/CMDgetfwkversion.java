/*
 * Returns the application version that CommHelper reports for the activity context as the bridge's
 * success payload; the request data is not read.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.CommHelper;

public class CMDgetfwkversion extends BaseCMD {

    public CMDgetfwkversion(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        return mBridge.buildReturn(true, CommHelper.getAppVersion(mContext));
    }
}
