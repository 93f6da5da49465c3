/*
 * Returns the login name and password saved in shared preferences under the keys __usern and
 * __userp as the userID and userPwd fields of a JSON object. A missing entry comes back as an
 * empty string.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDgetUserLogin extends BaseCMD {

    public CMDgetUserLogin(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String userNo = SharedPreferencesHelper.getInstance().getString("__usern", "");
        String userPassword = SharedPreferencesHelper.getInstance().getString("__userp", "");
        JSONObject json = new JSONObject();
        json.put("userID", userNo);
        json.put("userPwd", userPassword);
        return mBridge.buildReturn(true, json.toString());
    }
}
