/*
 * Passes the page's plainText to galreBexLib's tranDecrypt and returns its output in a success
 * reply. Any Throwable from building the library or decrypting is caught and returned as a failure
 * reply with a prefixed message.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.crypto.tp.tool.galreBexLib;
import com.symetor.ecpmobilecore.json.JSONObject;

/***
 函数功能：
 解密
 ****/
public class CMDESafe_tranDecrypt extends BaseCMD {

    public CMDESafe_tranDecrypt(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String result = "";
        String plainText = data.optString("plainText");
        try {
            galreBexLib eLib = new galreBexLib(mContext);
            result = mBridge.buildReturn(true, eLib.tranDecrypt(plainText));
        } catch (Throwable e) {
            result = mBridge.buildReturn(false, "解密错误:" + e.getMessage());
        }
        return result;
    }
}
