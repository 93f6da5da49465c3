/*
 * Tells a page which webview it runs in and which webview created it. The id comes from the
 * current webview's tag, and the creator id is looked up in the global data cache under the key
 * "webviewID" followed by that id.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.CommHelper;

public class CMDgetTopWebview extends BaseCMD {

    public CMDgetTopWebview(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        JSONObject value = new JSONObject();
        value.put("webviewID", mWebView.getTag().toString());
        String cache = GlobalDataHelper.getInstance().getString("webviewID" + value.optString("webviewID"));
        // When no creator was cached the field is set to an empty string instead of being left
        // out, so callers always see both keys.
        if (CommHelper.checkNull(cache)) {
            value.put("creatorID", "");
        } else {
            value.put("creatorID", cache);
        }
        return mBridge.buildReturn(true, value.toString());
    }
}
