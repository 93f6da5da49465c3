/*
 * Returns the installed app's version name to the web page.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.log.DefalutLogger;

public class CMDgetLocalVersion extends BaseCMD {

    public CMDgetLocalVersion(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {
        String code = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = null;
            // Flags 0 fetch only the basic package info, which is enough for the version name.
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            // This is the display string, not the numeric versionCode.
            code = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            DefalutLogger.getInstance().OnError("getLocalVersion=" + e.getMessage());
            // When the package cannot be found, the error is logged and the reply is false with
            // null data.
            return mBridge.buildReturn(false, code);
        }
        return mBridge.buildReturn(true, code);
    }
}
