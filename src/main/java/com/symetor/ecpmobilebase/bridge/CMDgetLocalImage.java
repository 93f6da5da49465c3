/*
 * Reads a local file, usually an image, and returns its bytes to the web page as Base64 text.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.util.Base64;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.FileHelper;

public class CMDgetLocalImage extends BaseCMD {

    public CMDgetLocalImage(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {
        String base64Data = null;
        String result = null;

        String path = jsonObj.optString("localPath");
        // A missing or blank path fails before any file access.
        if (path == null || path.trim().length() == 0) {
            result = mBridge.buildReturn(false, null);
            return result;
        }

        // A null result means the file could not be read, and the call reports failure with no
        // data.
        byte[] data = FileHelper.readFile(path);
        if (data == null) {
            result = mBridge.buildReturn(false, null);
            return result;
        }

        try {
            // Base64.DEFAULT inserts line breaks into long output; every 3 bytes of input become 4
            // characters.
            base64Data = Base64.encodeToString(data, Base64.DEFAULT);
            result = mBridge.buildReturn(true, base64Data);
        } catch (Exception e) {
            e.printStackTrace();
            result = mBridge.buildReturn(false, null);
            return result;
        }
        return result;
    }
}
