/*
 * Bottom-anchored popup sized to a parent view, with a cancel button and two buttons that each
 * launch one installed app. Clicks go through onClick to startAPP. It scans the launcher
 * activities reported by the package manager for the target package. It starts the first match in
 * a new task, or shows a short toast and returns when none is found.
 */
package com.symetor.ecpmobile.ecp.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.symetor.ecpmobile.ynt.R;

import java.util.ArrayList;
import java.util.List;

public class PopGoutongView extends PopupWindow implements View.OnClickListener {
    private Activity context;
    private View parentView;

    public PopGoutongView(Activity context, View parentView) {
        this.context = context;
        this.parentView = parentView;
        // The parent's current size is read here, so the parent must already be laid out; before
        // layout both width and height are 0.
        this.setWidth(parentView.getWidth());
        this.setHeight(parentView.getHeight());
        View v = LayoutInflater.from(context).inflate(R.layout.pop_goutong, null);
        this.setContentView(v);
        v.findViewById(R.id.pop_cancel).setOnClickListener(this);
        v.findViewById(R.id.pop_espace).setOnClickListener(this);
        v.findViewById(R.id.pop_weixin).setOnClickListener(this);

        this.setAnimationStyle(R.style.pop_anim);
        this.setFocusable(true);
        this.setTouchable(true);
    }


    public void show() {
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_cancel:
                this.dismiss();
                break;
            // Package names are hard-coded, so changing a target app means editing the string
            // passed here.
            case R.id.pop_weixin:  //微信
                startAPP("com.tencent.mm");
                break;
            case R.id.pop_espace:  //eSpace
                startAPP("com.huawei.espacev2");
                break;
        }
    }

    /**
     * 描述：启动已安装的应用.
     *
     * @param packageName APP包名
     */
    private void startAPP(String packageName) {
        List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pManager = context.getPackageManager();
        mApps = pManager.queryIntentActivities(intent, 0);
        ResolveInfo appInfo = null;
        // Only the first launcher activity whose package matches is used; if the app exposes
        // several, the later ones are never considered.
        for (ResolveInfo item : mApps) {
            if (item.activityInfo.packageName.equals(packageName)) {
                appInfo = item;
                break;
            }
        }
        if (appInfo == null) {
            Toast.makeText(context, "应用未安装！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Intent intentStart = new Intent();
            ComponentName componentName = new ComponentName(packageName, appInfo.activityInfo.name);
            intentStart.setComponent(componentName);
            intentStart.setAction("android.intent.action.MAIN");
            intentStart.addCategory("android.intent.category.LAUNCHER");
            // NEW_TASK starts the target app in its own task instead of on top of this activity's
            // stack.
            intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentStart);
        }
    }
}
