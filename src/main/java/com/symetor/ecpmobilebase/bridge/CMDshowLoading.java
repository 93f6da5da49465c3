/*
 * Bridge command that ignores its input and returns success with the string "0" as payload,
 * without touching the interface.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * [{"funcType":"showLoading","data":""}]
 *
 */
public class CMDshowLoading extends BaseCMD {
    public CMDshowLoading(Activity context, WebView webview, WebBridge bridge) {
        super(context, webview, bridge);
    }

    @Override
    public String doWork(JSONObject data) {

        int count = 0;
        return mBridge.buildReturn(true, String.valueOf(count));
    }
}
