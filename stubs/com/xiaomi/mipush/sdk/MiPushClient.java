package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi MiPush SDK's MiPushClient (not served). registerPush answers as the real
 * service does, through the app's PushMessageReceiver: a "register" command result carrying the
 * regId (result code 0), or code 70000001 without one when the app id or key is empty. The regId
 * is made once per process.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private static final String REG_ID = "mi" + UUID.randomUUID().toString().replace("-", "");

    public static void registerPush(final Context context, String appId, String appKey) {
        boolean ok = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_REGISTER,
                ok ? Collections.singletonList(REG_ID) : null, ok ? 0L : 70000001L);
        final Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, result);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
