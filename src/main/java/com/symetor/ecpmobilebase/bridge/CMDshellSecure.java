/*
 * Bridge command that ignores its input and always returns a failed result whose message says the
 * interface is deprecated.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDshellSecure extends BaseCMD {

    // 接口已弃用
    public CMDshellSecure(Activity context, WebView webview, WebBridge bridge) {
        super(context, webview, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        return mBridge.buildReturn(false, "接口弃用");
    }

}
