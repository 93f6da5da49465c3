/*
 * Forwards the page's whole data object in a handler message with code 136, leaving the actual
 * screen change to that handler, then replies success at once.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 转到原生界面
 */
public class CMDToNativeActivity extends BaseCMD {


    public CMDToNativeActivity(Activity context, WebView webView,  WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String result = "";

        HandlerHelper.getInstance().sendMessage(true,0, 136,data);

        result = mBridge.buildReturn(true,"");

        return result;
    }

}
