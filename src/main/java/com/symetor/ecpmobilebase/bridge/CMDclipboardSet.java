/*
 * Replaces the clipboard content with the page's "str" value as a plain-text clip labelled "text".
 * It fails only when the clipboard service is unavailable.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDclipboardSet extends BaseCMD{
    public CMDclipboardSet(Activity context, WebView webView, WebBridge bridge){
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if( clipboard == null )
            return mBridge.buildReturn(false, "");

        // A missing str yields whatever optString returns for an absent key, and that value is put
        // on the clipboard.
        ClipData clip = ClipData.newPlainText("text", data.optString("str"));
        clipboard.setPrimaryClip(clip);
        return mBridge.buildReturn(true, "");
    }
}
