package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.entity.push.TokenResp;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Stand-in for Huawei HMS 2.x push (not served). The stand-in "push service" answers as the real
 * one does, through the app's PushReceiver (see PushReceiver for the intents):
 * getToken sends the token broadcast ACTION_REGISTRATION and getPushState the state broadcast
 * ACTION_PUSH_STATE, both to the app's own package. The token is made once per process.
 */
public class HuaweiPush {
    public static final Api<Object> PUSH_API = new Api<Object>("HuaweiPush.API");

    private static final String TOKEN = "hw" + UUID.randomUUID().toString().replace("-", "");

    public static class HuaweiPushApi {

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (!client.isConnected()) {
                return new PendingResult<TokenResult>(new TokenResult(new TokenResp(907122031, null)));
            }
            Intent it = new Intent(PushReceiver.ACTION_REGISTRATION);
            it.putExtra(PushReceiver.EXTRA_DEVICE_TOKEN, TOKEN.getBytes(Charset.forName("UTF-8")));
            send(client.getContext(), it);
            return new PendingResult<TokenResult>(new TokenResult(new TokenResp(0, TOKEN)));
        }

        public static void getPushState(HuaweiApiClient client) {
            Intent it = new Intent(PushReceiver.ACTION_PUSH_STATE);
            it.putExtra(PushReceiver.EXTRA_PUSH_STATE, client.isConnected());
            send(client.getContext(), it);
        }

        private static void send(final Context context, final Intent intent) {
            intent.setPackage(context.getPackageName());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(intent);
                }
            });
        }
    }
}
