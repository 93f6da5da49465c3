/*
 * Reports the device's current IP address to the web page, or failure when none can be read.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.NetUtil;

public class CMDgetDeviceIp extends BaseCMD {

    public CMDgetDeviceIp(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {
        String result = null;

        String ip = NetUtil.getIpAddress(mContext);
        // A null or whitespace-only address is treated as unavailable, and the reply carries no
        // data.
        if (ip == null || ip.trim().length() == 0) {
            result = mBridge.buildReturn(false, null);
            return result;
        }

        result = mBridge.buildReturn(true, ip);
        return result;
    }
}
