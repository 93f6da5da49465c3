/*
 * Builds a 36-character device identifier for the web page from a unique device number, the IMEI
 * and fixed filler text.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.CommHelper;
import com.symetor.ecpmobilecore.util.NetUtil;

public class CMDgetDevicePhysicalId extends BaseCMD {

    public CMDgetDevicePhysicalId(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {
        // With no unique number, the IMEI is used with a fixed suffix; otherwise colons are
        // stripped, so "AA:BB" becomes "AABB", and the IMEI is appended.
        String mac = NetUtil.getUniquNO(mContext);
        if(mac == null || mac.length() == 0)
            mac = CommHelper.getIMEI(mContext) + "e807f1fcf82d132f9bb018ca6738a19fwqer";
        else
            mac = mac.replaceAll(":", "") + CommHelper.getIMEI(mContext);

        // The padding constant alone is longer than 36 characters, so the substring below cannot
        // run past the end.
        if(mac.length() < 36)
            mac += "1eb0ff08ee659e7ca83ec9f3ee20c579qawws";
        return mBridge.buildReturn(true, mac.substring(0, 36));
    }
}
