/*
 * Shuts the whole app down when the web page asks to exit.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.IntentHelper;

public class CMDexit extends BaseCMD {

    public CMDexit(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {

        IntentHelper.ShutDownAPP();
        // The reply reports false with no data even though the shutdown call has already been
        // made.
        return mBridge.buildReturn(false, null);
    }
}
