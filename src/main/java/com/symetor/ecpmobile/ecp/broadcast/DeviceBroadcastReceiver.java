/*
 * Turns system broadcasts for screen off, screen on, connectivity changes and system-dialog
 * dismissal into messages posted through HandlerHelper with IConfig.H_bridge_noteOne_callJS4Params
 * and a four-element string array whose first element names the event. Screen and dialog events
 * are forwarded only while the shared "app_status" value in GlobalDataHelper is "1". Connectivity
 * events are forwarded whatever that value is. A home-key or assist dismissal writes "0" to
 * app_status, so later screen and dialog events are dropped until something sets it back to "1".
 */
package com.symetor.ecpmobile.ecp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;

/**
 * 手机广播接收者
 */
public class DeviceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals(Intent.ACTION_SCREEN_OFF)){
            //锁屏
            String appStatus = GlobalDataHelper.getInstance().get("app_status");
            // Comparing against the literal means a null or any other app_status value simply
            // sends nothing.
            if("1".equals(appStatus)){
                //向设置处理器发送-屏幕锁定事件
                HandlerHelper.getInstance().sendMessage(true,0,IConfig.H_bridge_noteOne_callJS4Params,0,0,new String[]{"_sys_screen_locked_","1","",""});
            }
        }else if(action.equals(Intent.ACTION_SCREEN_ON)){
            //开屏
            String appStatus = GlobalDataHelper.getInstance().get("app_status");
            if("1".equals(appStatus)){
                //向设置处理器发送-屏幕解锁事件
                HandlerHelper.getInstance().sendMessage(true,0,IConfig.H_bridge_noteOne_callJS4Params,0,0,new String[]{"_sys_screen_unlocked_","1","",""});
            }
        }else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            //网络状态变更
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Each getNetworkInfo result may be null, which the check below treats the same as not
            // connected.
            NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Example: mobile null and wifi connected makes the condition false, so "network_on"
            // is sent; with both null or both disconnected, "network_off" is sent.
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                //关闭网络，mobile和wifi同时返回null，或mobile或wifi的连接状态isConnected()返回false
                HandlerHelper.getInstance().sendMessage(true,0,IConfig.H_bridge_noteOne_callJS4Params,0,0,new String[]{"_sys_network_off_","1","",""});
            } else {
                //打开网络，mobile或wifi的连接状态isConnected()返回true
                HandlerHelper.getInstance().sendMessage(true,0,IConfig.H_bridge_noteOne_callJS4Params,0,0,new String[]{"_sys_network_on_","1","",""});
            }
        }else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
            //系统会话处理，例如home、assist、recentapps、lockscreen
            String reason = intent.getStringExtra("reason");
            String appStatus = GlobalDataHelper.getInstance().get("app_status");
            if("1".equals(appStatus)){
                // The reason extra may be null or another value such as a recent-apps reason;
                // equalsIgnoreCase on the literal turns those into a no-op.
                if("homekey".equalsIgnoreCase(reason) || "assist".equalsIgnoreCase(reason)){
                    //app主动关闭，重置状态为0
                    GlobalDataHelper.getInstance().put("app_status", "0");
                    //向设置处理器发送-app主动关闭
                    HandlerHelper.getInstance().sendMessage(true,0,IConfig.H_bridge_noteOne_callJS4Params,0,0,new String[]{"_sys_app_off_statge_","1","",""});
                }
            }
        }
    }
}
