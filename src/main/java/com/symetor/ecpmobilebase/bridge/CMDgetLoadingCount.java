/*
 * Reports how many loading views the host screen is currently showing.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.activity.WebActivity;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDgetLoadingCount extends BaseCMD {

    public CMDgetLoadingCount(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {
        String result = null;

        // The cast requires the hosting Activity to be a WebActivity; any other host throws
        // ClassCastException.
        result = mBridge.buildReturn(true, "" + ((WebActivity)mContext).getLoadingViewCount());
        return result;
    }
}
