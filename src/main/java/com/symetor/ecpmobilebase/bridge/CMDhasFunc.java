/*
 * Lets a page ask whether a bridge command exists by turning funcName into a class name in this
 * package with the CMD prefix and trying to load it. For example, "hideHeader" looks up
 * CMDhideHeader in the bridge package.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDhasFunc extends BaseCMD {

    public CMDhasFunc(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String funcName = data.optString("funcName");
        // An empty or missing name is the only case answered as a failure; a lookup that throws
        // still returns success with the text "false".
        if (TextUtils.isEmpty(funcName))
            return mBridge.buildReturn(false, "funcName is null");
        try {
            Class<?> classz = Class.forName(this.getClass().getPackage().getName() + ".CMD" + funcName);
            if (classz != null)
                return mBridge.buildReturn(true, "true");
            else
                return mBridge.buildReturn(true, "false");
        } catch (Exception e) {
            e.printStackTrace();
            return mBridge.buildReturn(true, "false");
        }
    }
}
