/*
 * Builds an identifier string of at most 36 characters from device data: the MAC address followed
 * by the IMEI, or the IMEI alone when no MAC is available.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.CommHelper;
import com.symetor.ecpmobilecore.util.NetUtil;

import java.util.UUID;

public class CMDgetUniqueNo extends BaseCMD {

    public CMDgetUniqueNo(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String temp = NetUtil.getMacAddress(mContext);
        if (temp == null || temp.length() == 0)
            temp = CommHelper.getIMEI(mContext);
        else
            temp += CommHelper.getIMEI(mContext);
        // Short results are padded with a random UUID and then cut to 36 characters. For instance,
        // a 17-character MAC plus a 15-digit IMEI gives 32 characters, becomes 68 after the UUID
        // and is truncated to 36, so only four UUID characters remain.
        if (temp.length() < 36)
            temp += UUID.randomUUID();
        if (temp.length() > 36)
            temp = temp.substring(0, 36);
        return mBridge.buildReturn(true, temp);
    }
}
