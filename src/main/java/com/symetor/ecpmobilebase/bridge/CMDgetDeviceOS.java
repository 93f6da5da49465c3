/*
 * Reports the platform name and OS release to the web page as a small JSON object.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDgetDeviceOS extends BaseCMD {

    public CMDgetDeviceOS(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {

        JSONObject obj = new JSONObject();

        obj.put("type", "Android");

        try {
            // The "" + prefix turns the release into a string. If putting it throws, the reply
            // still succeeds with only "type".
            obj.put("version", "" + Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBridge.buildReturn(true, obj.toString());
    }
}
