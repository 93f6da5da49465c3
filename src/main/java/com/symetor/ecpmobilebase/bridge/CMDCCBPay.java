/*
 * Starts a payment through the pay platform and reports the outcome to the page later. doWork
 * records the calling web view's id and the page's eventId, then builds the platform with this
 * object as listener. It replies success at once, which means only that payment was launched. The
 * listener callbacks then post a handler message carrying the eventId, a status flag and the
 * result. They read the fields that doWork sets, so doWork must run before them.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ccbnetpay.message.CcbPayResultListener;
import com.symetor.ccbnetpay.platform.CcbPayPlatform;
import com.symetor.ccbnetpay.platform.Platform;
import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CMDCCBPay extends BaseCMD implements CcbPayResultListener {
    private int webId;
    private String eventId;

    public CMDCCBPay(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String result = "";
        // The web view's tag holds its numeric id. The callbacks pass this id twice so that their
        // reply reaches this view.
        webId = Integer.parseInt(mWebView.getTag().toString());
        try {
            eventId = data.optString("eventId");
            String params = data.optString("params");

            Platform payPlatform = new CcbPayPlatform.Builder()
                    .setActivity(mContext)
                    .setListener(this)
                    .setParams(params)
                    .setPayStyle(Platform.PayStyle.APP_OR_H5_PAY)
                    .build();
            payPlatform.pay();

            result = mBridge.buildReturn(true, "");
        } catch (Exception e) {
            e.printStackTrace();
            result = mBridge.buildReturn(false, "");
        }
        return result;
    }

    @Override
    public void onSuccess(Map<String, String> map) {
        // A null result map becomes an empty one, so the page still gets a JSON object.
        if (map == null) {
            map = new HashMap<>();
        }

        String sendData = new JSONObject(map).toString();
        HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId, new String[]{eventId, "1", sendData, sendData});
    }

    @Override
    public void onFailed(String s) {
        HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId, new String[]{eventId, "0", s + "", s + ""});
    }
}
