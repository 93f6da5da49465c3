/*
 * Closes the on-screen keyboard for the window that holds the calling webview, using the system
 * input method manager with the webview's window token and no flags, then returns an empty
 * success.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDhideSoftKeyboard extends BaseCMD {

    public CMDhideSoftKeyboard(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
        return mBridge.buildReturn(true, "");
    }
}
