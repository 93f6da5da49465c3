/*
 * Base for bridge commands. Each subclass is given the hosting activity, its web view and the
 * bridge, and answers a call with the reply string that doWork returns.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

public abstract class BaseCMD {

    protected Activity mContext;
    protected WebView mWebView;
    protected WebBridge mBridge;

    public BaseCMD(Activity context, WebView webView, WebBridge bridge) {
        this.mContext = context;
        this.mWebView = webView;
        this.mBridge = bridge;
    }

    public abstract String doWork(JSONObject data);

}
