/*
 * Computes an HMAC of the page's plainText with galreBexLib and returns it in a success reply. Any
 * Throwable, not just an Exception, becomes a failure reply carrying a prefixed error message.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.crypto.tp.tool.galreBexLib;
import com.symetor.ecpmobilecore.json.JSONObject;

/***
 函数功能：
 根据传入的数据，计算HMAC
 ****/
public class CMDESafe_calc_HMAC extends BaseCMD {

    public CMDESafe_calc_HMAC(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String result = "";
        String plainText = data.optString("plainText");
        try {
            // A new library instance is built from the activity on each call.
            galreBexLib eLib = new galreBexLib(mContext);
            result = mBridge.buildReturn(true, eLib.calc_HMAC(plainText));
        } catch (Throwable e) {
            result = mBridge.buildReturn(false, "错误:" + e.getMessage());
        }

        return result;
    }
}
