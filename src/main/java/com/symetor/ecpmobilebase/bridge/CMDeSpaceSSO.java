/*
 * Opens single sign-on in another app through a custom-scheme sso URL carrying timestamp, token
 * and a sign computed with EncryptUtil.encryptSHA256. It always reports success once the intent is
 * started.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.EncryptUtil;

/**
 * 调起eSpace单点登录
 *
 */
public class CMDeSpaceSSO extends BaseCMD{
    public CMDeSpaceSSO(Activity context, WebView webView, WebBridge bridge){
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String timestamp = data.optString("timestamp");
        String token = data.optString("token");
        String key = data.optString("key");
        // The signed string has key first and is not sent. For example, key k, timestamp 1 and
        // token t sign the string ending sso?k&timestamp=1&token=t, while the opened URL holds
        // only timestamp, token and sign.
        String url = "eSpace://sso?"+key+"&timestamp="+timestamp+"&token="+token;
        url = "eSpace://sso?timestamp="+timestamp+"&token="+token+"&sign="+EncryptUtil.encryptSHA256(url);
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(url));
        mContext.startActivity(i);
        return mBridge.buildReturn(true, "");
    }
}
