/*
 * Gives the web page the app's home directory path.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;

import java.io.File;

public class CMDgetAppFolder extends BaseCMD {

    public CMDgetAppFolder(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {
        String result = null;

        // A separator is appended, so a home dir of "/data/app" comes back as "/data/app/", ready
        // for a file name to be joined on.
        String rootPath = EnvironmentHelper.getAppHomeDir() + File.separator;
        result = mBridge.buildReturn(true, rootPath);
        return result;
    }
}
