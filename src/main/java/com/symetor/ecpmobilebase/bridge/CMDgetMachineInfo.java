/*
 * Answers a bridge request with the device's network identity. It reads the MAC and IP addresses
 * through NetUtil, puts each one into a single JSON object, wraps that object in a one-element
 * array and returns the array through the bridge's success envelope.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.NetUtil;

public class CMDgetMachineInfo extends BaseCMD {

    public CMDgetMachineInfo(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String Mac = NetUtil.getMacAddress(mContext);
        String IP = NetUtil.getIpAddress(mContext);
        JSONArray value = new JSONArray();
        JSONObject param = new JSONObject();
        // A null address leaves its key out, so when both lookups fail the caller gets an empty
        // object inside the array.
        if (Mac != null) {
            param.put("MAC", Mac);
        }
        if (IP != null) {
            param.put("IP", IP);
        }
        value.put(param);
        return mBridge.buildReturn(true, value.toString());
    }
}
