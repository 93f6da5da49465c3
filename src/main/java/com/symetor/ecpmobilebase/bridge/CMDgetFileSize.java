/*
 * Returns the size of a file named by the web page.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.CommHelper;
import com.symetor.ecpmobilecore.util.FileHelper;

public class CMDgetFileSize extends BaseCMD {

    public CMDgetFileSize(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {
        String result = null;
        String fullPath = jsonObj.optString("fullPath");
        // Paths that CommHelper.checkNull flags get a failure with an empty message, and no size
        // is read.
        if (CommHelper.checkNull(fullPath)) {
            result = mBridge.buildReturn(false, "");
            return result;
        }
        // The size is sent as a decimal string.
        result = mBridge.buildReturn(true, "" + FileHelper.getFileSize(fullPath));
        return result;
    }
}
