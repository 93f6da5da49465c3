/*
 * Asks the host to remove the loading indicator after a short delay and reports how many
 * indicators the page can expect to remain.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.activity.WebActivity;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDhideLoading extends BaseCMD {

    public CMDhideLoading(Activity activity, WebView webView, WebBridge bridge) {
        super(activity, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        int delay = 300;
        // forceClear first resets the activity's loading counter to zero and drops the 300 ms
        // delay, so the message goes out at once.
        if (data.optBoolean("forceClear", false)) {
            ((WebActivity) mContext).setLoadingCount(0);
            delay = 0;
        }
        // The returned count is one less than the current view count, floored at zero; with 3
        // showing the page gets "2", and with 0 it gets "0".
        int count = ((WebActivity) mContext).getLoadingViewCount() - 1;
        if (count <= 0) count = 0;
        // 101: remove-loading message
        HandlerHelper.getInstance().sendMessage(true, delay,
                101);
        return mBridge.buildReturn(true, count + "");
    }
}
