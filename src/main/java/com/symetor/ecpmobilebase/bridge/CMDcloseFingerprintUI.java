/*
 * Cancels the fingerprint authentication held by the HFingerHelper singleton and always reports
 * success to the page, without checking whether an authentication was running.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.utils.HFingerHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDcloseFingerprintUI extends BaseCMD{
    public CMDcloseFingerprintUI(Activity context, WebView webView, WebBridge bridge){
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        HFingerHelper.getInstance().autherFingerprintCancel();
        return mBridge.buildReturn(true, "");
    }
}
