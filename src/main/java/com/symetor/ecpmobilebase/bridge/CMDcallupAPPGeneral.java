/*
 * Opens a third-party app for the page, either through a URL scheme or by package name, and
 * reports the outcome asynchronously. doWork copies the request into fields, queues this object on
 * HExecutor and returns success at once. run reads those fields later and answers the page with
 * callJS under the same eventId, sending "001" on failure.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.thread.HExecutor;
import com.symetor.ecpmobilecore.util.CommHelper;

/**
 * 拉起第三方APP
 *
 *
 */
public class CMDcallupAPPGeneral extends BaseCMD implements Runnable {
    private String appPackage;
    private String appSchame;
    private String eventId;
    private String param;

    public CMDcallupAPPGeneral(Activity context, WebView webView, WebBridge bridge){
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        appPackage = data.optString("appPackage");
        appSchame = data.optString("appSchame");
        eventId = data.optString("eventId");
        param = data.optString("param");
        // Because run reads the fields later, calling doWork again on the same instance before run
        // executes would overwrite the first request.
        HExecutor.getInstance().addRun(this);
        return mBridge.buildReturn(true, "");
    }


    @Override
    public void run() {
        try {
            Intent startIntent =new Intent();
            if(!CommHelper.checkNull(appSchame)){
                String url = appSchame+"://"+param;
                startIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }else{
                PackageManager packageManager = mContext.getPackageManager();
                startIntent = packageManager.getLaunchIntentForPackage(appPackage);
                // getLaunchIntentForPackage gives null when the package is not installed or has no
                // launch activity.
                if(startIntent == null){
                    mBridge.callJS(eventId, false, "001");
                    return;
                }
                Bundle bundle=new Bundle();
                bundle.putString("param", param);
                startIntent.putExtras(bundle);
            }
            mContext.startActivity(startIntent);
            mBridge.callJS(eventId, true, "");
        } catch (Exception e) {
            e.printStackTrace();
            mBridge.callJS(eventId, false, "001");
        }
    }
}
