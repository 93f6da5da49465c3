/*
 * Handles each broadcast by reading its "KEY_MESSAGE" string extra and logging it at error level;
 * a missing extra logs as null.
 */
package com.symetor.ecpmobile.ecp.pushmsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HPushMsgReceiver extends BroadcastReceiver {
    private Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("KEY_MESSAGE");
        Log.e("HPushMsgReceiver", "接受到的推送消息："+msg);
        this.context = context;
    }
}
