/*
 * Closes the page by finishing its host Activity.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 关闭webview
 *
 */
public class CMDcloseWebview extends BaseCMD{
    public CMDcloseWebview(Activity context, WebView webView, WebBridge bridge){
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        // finish only schedules the Activity's destruction, so the return value is still built and
        // sent back.
        mContext.finish();
        return mBridge.buildReturn(true, "");
    }
}
