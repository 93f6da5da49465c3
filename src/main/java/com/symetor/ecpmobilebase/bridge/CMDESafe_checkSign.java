/*
 * Calls galreBexLib's verify, which takes no input, and uses its boolean as the reply's success
 * flag with an empty message. The data argument is never read, and any Throwable becomes a failure
 * reply with the error text.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.crypto.tp.tool.galreBexLib;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDESafe_checkSign extends BaseCMD {

    public CMDESafe_checkSign(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String result = "";
        try {
            galreBexLib eLib = new galreBexLib(mContext);
            result = mBridge.buildReturn(eLib.verify(), "");
        } catch (Throwable e) {
            result = mBridge.buildReturn(false, "调用接口错误:" + e.getMessage());
        }
        return result;
    }
}
