package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDtakePics extends BaseCMD {

    public CMDtakePics(Activity context, WebView webview, WebBridge bridge) {
        super(context, webview, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        data.put("webId", mWebView.getTag().toString());
        HandlerHelper.getInstance().sendMessage(true, 0, -2353, data);
        return mBridge.buildReturn(true, "");
    }

}
