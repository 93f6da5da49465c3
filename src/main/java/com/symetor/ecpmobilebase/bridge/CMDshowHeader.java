/*
 * Makes the hosting WebActivity's header bar visible and returns success; the activity passed in
 * must be a WebActivity, or the cast throws.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.activity.WebActivity;
import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 显示标题栏
 *
 */
public class CMDshowHeader extends BaseCMD {

    public CMDshowHeader(Activity context, WebView webview, WebBridge bridge) {
        super(context, webview, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        ((WebActivity) mContext).setHeaderVisiable(true);
        return mBridge.buildReturn(true, "");

    }
}
