/*
 * Answers with the application's home directory, taken from EnvironmentHelper and turned into a
 * string, as plain text; the request data is not read.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;

public class CMDgetUserRootDir extends BaseCMD {

    public CMDgetUserRootDir(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        return mBridge.buildReturn(true, EnvironmentHelper.getAppHomeDir().toString());
    }
}
