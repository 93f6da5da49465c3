/*
 * Launches another installed app by package name. doWork maps a few short aliases from the page to
 * fixed package names and uses any other value as the package name unchanged. startAPP searches
 * the launcher activities for that package and starts the first match with an explicit component.
 * The page gets a failure result when none is found.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 唤起APP应用
 *
 */
public class CMDcallupAPP extends BaseCMD {
    public CMDcallupAPP(Activity context, WebView webView, WebBridge bridge){
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String packName = data.optString("appName");
        // An unmapped value such as com.example.demo skips every branch and is looked up as
        // written. An absent appName matches no launcher entry and so ends in the not-installed
        // failure.
        if("wechat".equals(packName)){
            packName="com.tencent.mm";
        }else if("ccbmobilebank".equals(packName)){
            packName="com.chinamworld.main";
        }else if("alipay".equals(packName)) {
            packName = "com.eg.android.AlipayGphone";
        }else if("qq".equals(packName)) {
            packName = "com.tencent.mobileqq";
        }else if("qqmusic".equals(packName)) {
            packName = "com.tencent.qqmusic";
        }
        if(!startAPP(packName))
            return mBridge.buildReturn(false, "应用未安装");
        return mBridge.buildReturn(true, "");
    }

    private boolean startAPP(String packageName)
    {
        boolean ret = false;
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pManager =mContext.getPackageManager();
        List<ResolveInfo> mApps = pManager.queryIntentActivities(intent, 0);
        ResolveInfo mResolveInfo = null;
        // Only packages with a launcher activity are found, so a package installed without one is
        // reported as not installed.
        for (ResolveInfo appInfo:mApps)
        {
            if (appInfo.activityInfo.packageName.equals(packageName))
            {
                mResolveInfo = appInfo;
                break;
            }
        }

        if (mResolveInfo != null)
        {
            Intent intenStart = new Intent();
            ComponentName cn = new ComponentName(packageName, mResolveInfo.activityInfo.name);
            intenStart.setComponent(cn);
            intenStart.setAction(Intent.ACTION_MAIN);
            intenStart.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK starts the target app in its own task rather than on top of this activity's
            // stack.
            intenStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intenStart);
            ret = true;
        }
        return ret;
    }
}
