/*
 * Reports the device's MAC address to the web page, or failure when none can be read.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.NetUtil;

public class CMDgetDeviceMac extends BaseCMD {

    public CMDgetDeviceMac(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {
        String result = null;

        String mac = NetUtil.getMacAddress(mContext);
        // A null or whitespace-only address is treated as unavailable, and the reply carries no
        // data.
        if (mac == null || mac.trim().length() == 0) {
            result = mBridge.buildReturn(false, null);
            return result;
        }

        result = mBridge.buildReturn(true, mac);
        return result;
    }
}
