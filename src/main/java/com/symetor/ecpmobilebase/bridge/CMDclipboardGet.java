/*
 * Returns the text of the first clipboard item to the page as the result message.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 剪切板获取
 *
 */
public class CMDclipboardGet extends BaseCMD{
    public CMDclipboardGet(Activity context, WebView webView, WebBridge bridge){
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if( clipboard == null )
            return mBridge.buildReturn(false, "");

        ClipData data0 = clipboard.getPrimaryClip();
        // Fails with an empty message when there is no clip, the clip has no items, or item 0 has
        // no text, as with a clip holding only a URI or intent. Items after the first are never
        // read.
        if( data0 == null || data0.getItemCount()<1 || data0.getItemAt(0).getText() == null )
            return mBridge.buildReturn(false, "");

        return mBridge.buildReturn(true, data0.getItemAt(0).getText().toString());
    }
}
