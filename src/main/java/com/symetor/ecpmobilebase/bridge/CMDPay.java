/*
 * Starts a payment in two stages. doWork stores the caller's web view id and eventId, reads the
 * order key, organization id and amount from the params JSON, and requests the organization's pay
 * info over HTTP. It replies success at once, which means only that the request was sent. When the
 * response arrives, a parameter string signed with an MD5 MAC is built and handed to CcbMorePay
 * with this object as listener. Its callbacks post a handler message with the eventId, a status
 * flag and a JSON object whose success field is y or n.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.symetor.ccbnetpay.CcbMorePay;
import com.symetor.ccbnetpay.message.CcbPayResultListener;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.EncryptUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 支付
 */
public class CMDPay extends BaseCMD implements CcbPayResultListener {
    private int webId;
    private String eventId;
    /**
     * Holds the same activity as the inherited mContext, kept as a Context for the HTTP helper and
     * the toast.
     */
    private Context context;
    private static final String TAG = "CMDPay";

    public CMDPay(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
        this.context = context;
    }

    @Override
    public String doWork(JSONObject data) {
        String result = "";
        webId = Integer.parseInt(mWebView.getTag().toString());
        try {
            eventId = data.optString("eventId");
            String params = data.optString("params");
            Log.i(TAG, "" + data.toString());
            // params is a JSON string nested inside data. If parsing it throws, the catch below
            // returns a failure reply and no request is made.
            JSONObject object = new JSONObject(params);
            String pkPreOrder = object.optString("pkPreOrder");
            String pkOrganization = object.optString("pkOrganization");//机构ID
            String payment = object.optString("payment");//支付金额

            getPayInfo(pkPreOrder, pkOrganization, payment);

            result = mBridge.buildReturn(true, "");
        } catch (Exception e) {
            e.printStackTrace();
            result = mBridge.buildReturn(false, "");
        }
        return result;
    }

    @Override
    public void onSuccess(Map<String, String> map) {
        Log.i(TAG, "onSuccess:" + map);
        JSONObject object = new JSONObject();
        // Only an exact "Y" under the SUCCESS key counts as success. A null map or any other value
        // reports n, yet still sends status flag 1.
        if (map != null && TextUtils.equals(map.get("SUCCESS"), "Y")) {
            object.put("success", "y");
        } else {
            object.put("success", "n");
        }
        Log.i(TAG, "==>" + object.toString());
        HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId, new String[]{eventId, "1", object.toString(), object.toString()});
    }

    @Override
    public void onFailed(String s) {
        Log.e(TAG, "onFailed:" + s);
        JSONObject object = new JSONObject();
        object.put("success", "n");
        // A failure always sends n with status flag 0. The library's message s is only logged.
        HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId, new String[]{eventId, "0", object.toString(), object.toString()});
    }

    private void getPayInfo(String pkPreOrder, String pkOrganization, String payment) {
        Log.i(TAG, "==>" + pkPreOrder + ":" + pkOrganization + ":" + payment + "==>https://service.example/home/api/organization/getpayinfo/" + pkOrganization);

        // The request is asynchronous, so getPayInfo returns before any payment starts. A network
        // error is only logged, and the page receives no callback.
        OkHttpHelper.getHelper().get(context, "https://service.example/home/api/organization/getpayinfo/" + pkOrganization, null, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "pay info:" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                // the response carries the merchant key, so its content is not logged
                Log.i(TAG, "pay info received");
                // A null response shows a short toast and stops without telling the page.
                if (response == null) {
                    Toast.makeText(context, "payinfo is null", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject object = new JSONObject(response);
                    StringBuilder sb = new StringBuilder();
                    sb.append("MERCHANTID=" + object.optString("custId"));//商户号
                    sb.append("&POSID=" + object.optString("posId"));//柜台代码
                    sb.append("&BRANCHID=" + object.optString("branchId"));//分行代码
                    sb.append("&ORDERID=" + pkPreOrder);
                    sb.append("&PAYMENT=" + payment);
                    // The fields are joined in a fixed order, and the MAC and the substring cuts
                    // below rely on that order. Anything placed between PUB and GATEWAY would also
                    // be cut out of the value that is sent.
                    sb.append("&CURCODE=01&TXCODE=520100&REMARK1=&REMARK2=&TYPE=1");
                    sb.append("&PUB=" + object.optString("publicKey"));
                    sb.append("&GATEWAY=&CLIENTIP=&REGINFO=xiaofeixia&PROINFO=digital&REFERER=");
                    sb.append("&THIRDAPPINFO=comccbpayYOUR_MERCHANT_IDalipay");

                    // MAC is computed with PUB included, then PUB is removed from the sent value
                    String md5Value = EncryptUtil.encryptMD5(sb.toString()).toLowerCase();
                    // Example: for ...&TYPE=1&PUB=k&GATEWAY=... the sent value becomes
                    // ...&TYPE=1&GATEWAY=...&MAC=m. Only &PUB=k is dropped, while the MAC m still
                    // covers it.
                    String preValue = sb.toString().substring(0, sb.toString().indexOf("&PUB"));
                    String sufValue = sb.toString().substring(sb.toString().indexOf("&GATEWAY"));
                    String value = preValue + sufValue + "&MAC=" + md5Value;
                    Log.i(TAG, "value:" + value);
                    // The outer instance is the listener, so its onSuccess or onFailed receives
                    // the payment result.
                    CcbMorePay.getInstance().pay(mContext, value, CMDPay.this);
                }
            }
        });
    }
}
