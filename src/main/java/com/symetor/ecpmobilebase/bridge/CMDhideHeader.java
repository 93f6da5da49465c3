/*
 * Hides the header bar of the hosting screen and returns an empty success. The context is cast to
 * WebActivity before the call, so the hosting activity must be one.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.activity.WebActivity;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDhideHeader extends BaseCMD {

    public CMDhideHeader(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        ((WebActivity) mContext).setHeaderVisiable(false);
        return mBridge.buildReturn(true, "");
    }
}
