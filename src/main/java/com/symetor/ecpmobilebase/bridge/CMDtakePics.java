/*
 * Fills the request with the webview tag as webId and a fresh timestamp .jpg path from
 * EnvironmentHelper.getAppPicFile, then runs a new CMDcameraPreview on the same JSON and returns
 * its result unchanged.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.util.EnvironmentHelper;
import com.symetor.ecpmobilecore.util.TimeHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDtakePics extends BaseCMD {

    public CMDtakePics(Activity context, WebView webview, WebBridge bridge) {
        super(context, webview, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        data.put("webId", mWebView.getTag().toString());
        data.put("path", EnvironmentHelper.getAppPicFile(TimeHelper.getCurrentStamp(7) + ".jpg").getAbsolutePath());
        return new CMDcameraPreview(mContext, mWebView, mBridge).doWork(data);
    }

}
