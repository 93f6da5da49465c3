/*
 * Passes the page's plainText to galreBexLib's jumpEncrypt and returns the output in a success
 * reply. Any Throwable from building the library or from encrypting is caught and returned as a
 * failure reply with a prefixed error message.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.crypto.tp.tool.galreBexLib;
import com.symetor.ecpmobilecore.json.JSONObject;

/***
 函数功能：
 应用跳转加密
 ****/
public class CMDESafe_jumpEncrypt extends BaseCMD {

    public CMDESafe_jumpEncrypt(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String result = "";
        String plainText = data.optString("plainText");
        try {
            galreBexLib eLib = new galreBexLib(mContext);
            result = mBridge.buildReturn(true, eLib.jumpEncrypt(plainText));
        } catch (Throwable e) {
            result = mBridge.buildReturn(false, "加密错误:" + e.getMessage());
        }
        return result;
    }
}
