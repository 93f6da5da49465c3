/*
 * Starts a phone call in another app through a custom-scheme tel URL carrying timestamp, callmode,
 * callnum, noticeMode=2 and a sign from EncryptUtil.encryptSHA256. It reports success once the
 * intent is started.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.EncryptUtil;

/**
 * 调起eSpace拨打电话
 *
 */
public class CMDeSpaceTel extends BaseCMD{
    public CMDeSpaceTel(Activity context, WebView webView, WebBridge bridge){
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String timestamp = data.optString("timestamp");
        String callmode = data.optString("callmode");
        String key = data.optString("key");
        String callnum = data.optString("callnum");
        // Only this first string, with key placed before the other fields, is hashed, and key is
        // left out of the opened URL. For example, key k, timestamp 1, callmode m and callnum 5
        // sign the string ending tel?k&timestamp=1&callmode=m&callnum=5&noticeMode=2.
        String url = "eSpace://tel?"+key+"&timestamp="+timestamp+"&callmode="+callmode+"&callnum="+callnum+"&noticeMode=2";
        url = "eSpace://tel?timestamp="+timestamp+"&callmode="+callmode+"&callnum="+callnum+"&noticeMode=2&sign="+EncryptUtil.encryptSHA256(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);//设置Action
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data0 = Uri.parse(url);
        intent.setData(data0);
        mContext.startActivity(intent);
        return mBridge.buildReturn(true, "");
    }
}
