package com.rallerex.android.push.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallerex.android.push.util.Utility;

/**
 * 推送消息广播
 */
public class PushServiceReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Boot and connectivity changes both send the same START action; METHOD is handed on.
        String action = intent.getAction();

        // 系统启动后，启动PushService服务
        if (Intent.ACTION_BOOT_COMPLETED.equals(action))
        {
            Intent it = new Intent("com.rallerex.android.push.action.START");
            Utility.startService(context, it);
        }

        // 网络变化时，启动PushService服务
        else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action))
        {
            Intent it = new Intent("com.rallerex.android.push.action.START");
            Utility.startService(context, it);
        }

        // PushManager's bind and RegistrationService's restart go to PushService as they are
        else if ("com.rallerex.android.push.action.METHOD".equals(action))
        {
            Utility.startService(context, intent);
        }
    }
}
