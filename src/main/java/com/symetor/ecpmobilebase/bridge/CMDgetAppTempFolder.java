/*
 * Gives the web page the absolute path of the app's temporary directory.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;

public class CMDgetAppTempFolder extends BaseCMD {

    public CMDgetAppTempFolder(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {
        String result = null;

        // The path is taken from the File object as it stands, and no separator is appended.
        result = mBridge.buildReturn(true, EnvironmentHelper.getAppTmpDir().getAbsolutePath());
        return result;
    }
}
