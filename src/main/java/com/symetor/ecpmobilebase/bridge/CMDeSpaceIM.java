/*
 * Opens an instant-message view in another app through a custom-scheme im URL, signed with the
 * SHA-256 value EncryptUtil returns. doWork always reports success once the intent is started.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.EncryptUtil;

/**
 * 调起eSpace即时通信
 *
 */
public class CMDeSpaceIM extends BaseCMD{
    public CMDeSpaceIM(Activity context, WebView webView, WebBridge bridge){
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String timestamp = data.optString("timestamp");
        String toUser = data.optString("toUser");
        String key = data.optString("key");
        // The signed string puts key first and is never sent. For example, timestamp 1, toUser u
        // and key k sign the string ending im?k&timestamp=1&toUser=u&noticeMode=2, while the
        // opened URL carries only timestamp, toUser, noticeMode and sign.
        String url = "eSpace://im?"+key+"&timestamp="+timestamp+"&toUser="+toUser+"&noticeMode=2";
        url = "eSpace://im?timestamp="+timestamp+"&toUser="+toUser+"&noticeMode=2&sign="+EncryptUtil.encryptSHA256(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);//设置Action
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        mContext.startActivity(intent);
        // With no bridge, an empty string is returned instead of a built result.
        if(mBridge != null)
            return mBridge.buildReturn(true, "");
        return "";
    }
}
