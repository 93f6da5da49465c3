/*
 * Receives push broadcasts and passes each new message to onMessage. A message is dropped when it
 * repeats the previous one within ten seconds. onMessage may post a status-bar notification, then
 * hands the message to a registered callback and to a broadcast within this package. onReceive is
 * final, so subclasses change behaviour only by overriding onMessage. The last message text and
 * its arrival time are kept through PrefsUtil rather than in fields, so the duplicate check holds
 * across receiver instances.
 */
package com.rallerex.android.push.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.rallerex.android.push.util.StringUtils;
import com.rallerex.push.tool.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类为应用接付消息和通知的抽象入口类， 应用可以继承该类并重载相应函数，以响应服务指令并得到服务通知。
 */
public class PushMessageReceiver extends BroadcastReceiver
{
    protected static final String TAG = "PushMessageReceiver";

    /**
     * 前一条消息
     */
    private final String KEY_PRE_MSG = "KEY_PRE_MSG";

    /**
     * 前一条消息时间
     */
    private final String KEY_PRE_MSG_TIME = "KEY_PRE_MSG_TIME";

    /**
     * 接收服务下发的指令
     *
     * @param context
     * @param intent
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            Log.e(TAG, ">> onReceive() Intent is null");
            return;
        }

        String action = intent.getAction();

        if (PushSettings.isDebugMode())
            Log.i(TAG, ">> onReceive() action: " + action);

        // 接收透传消息
        if ("com.rallerex.android.push.action.MESSAGE".equals(action))
        {
            // 获得消息
            Bundle bundle = intent.getExtras();
            // The payload arrives as bytes under push_msg and is decoded as UTF-8 before it is
            // parsed as JSON.
            byte[] msg = bundle.getByteArray("push_msg");
            String jsonMessage = StringUtils.toUtf8(msg);

            if (PushSettings.isDebugMode())
            {
                Log.i(TAG, ">> onReceive() jsonMessage: " + jsonMessage);
            }

            try
            {
                // A payload without a data object is parsed and then ignored; malformed JSON is
                // only logged.
                JSONObject jm = new JSONObject(jsonMessage);

                if (jm.has("data"))
                {
                    JSONObject data = jm.optJSONObject("data");
                    // msgId is 0 when absent and later serves as both the notification id and the
                    // PendingIntent request code. The string passed on is the data object
                    // serialised again, not the whole payload.
                    int msgId = data.optInt("msgId");
                    String message = data.toString();

                    String preMsg = PrefsUtil.getInstance(context).getPrefsStrValue(KEY_PRE_MSG, "");
                    // With no stored time the default is a minute ago, so the first message always
                    // passes the time test.
                    long preMsgTime = PrefsUtil.getInstance(context).getPrefsLongValue(KEY_PRE_MSG_TIME, System.currentTimeMillis() - 60000);
                    // The arrival time is overwritten before the check, even for a dropped
                    // duplicate, so the ten seconds count from the last arrival. The same message
                    // at 0 s, 5 s and 16 s is dropped at 5 s (5 s gap) and delivered at 16 s (11 s
                    // gap).
                    PrefsUtil.getInstance(context).setPrefsLongValue(KEY_PRE_MSG_TIME, System.currentTimeMillis());
                    // 不同                                                                                      或者    两次接收时间不小于10秒
                    if (!message.equals(preMsg) || (System.currentTimeMillis() - preMsgTime >= 10 * 1000))
                    {
                        // 防止推送消息重复,如果判断是不同消息,则进行记录.
                        PrefsUtil.getInstance(context).setPrefsStrValue(KEY_PRE_MSG, message);

                        // 接收通知
                        onMessage(context, msgId, message);

                        // 发送广播，由com.ccb.screen.tool.KeepLiveReceiver接收并唤醒屏保
                        Intent msgIntent = new Intent("com.rallerex.pushexample.ScreenControlBroadcast");
                        // Sent only for delivered messages, after onMessage returns, and limited
                        // to this app's package.
                        msgIntent.putExtra("screen", "on");
                        msgIntent.setPackage(context.getPackageName());
                        context.sendBroadcast(msgIntent);
                    }
                }
            }
            catch (JSONException e)
            {
                Log.e(TAG, e.getMessage());
            }

            return;
        }

        // 接收指令
        else if ("com.rallerex.android.push.action.RECEIVE".equals(action))
        {
            // RECEIVE is only logged, and only in debug mode; any other action is ignored.
            if (PushSettings.isDebugMode())
            {
                Bundle bundle = intent.getExtras();
                Log.i(TAG, ">> onReceive() Bundle: " + bundle);
            }

            return;
        }
    }

    /**
     * 接收透传消息函数
     *
     * @param context     Content
     * @param msgId       消息id
     * @param jsonMessage 消息Json
     *                    <p>
     *                    msgId            - 消息id
     *                    <p>
     *                    showFlag         - 为Y时在消息栏显示通知
     *                    <p>
     *                    title            - 通知标题
     *                    <p>
     *                    desc             - 通知内容
     */
    public void onMessage(Context context, int msgId, String jsonMessage)
    {
        try
        {
            // An empty message skips every step, including the callback and the broadcast. Any
            // exception below, such as a failed parse or package lookup, is printed and ends the
            // remaining steps.
            if (!TextUtils.isEmpty(jsonMessage))
            {
                JSONObject jo = new JSONObject(jsonMessage);

                // 消息栏显示通知
                boolean showNotify = "Y".equals(jo.optString("showFlag").toUpperCase());

                // showFlag is upper-cased before comparison, so both "y" and "Y" show a
                // notification.
                if (showNotify)
                {
                    // PushApplication.intent is one shared Intent whose extras are overwritten for
                    // each message. With msgId as request code and FLAG_UPDATE_CURRENT, each msgId
                    // gets its own PendingIntent, and a repeated msgId replaces the extras of the
                    // earlier one. Without the intent, the notification has no tap action.
                    Intent intent = PushApplication.intent;
                    if (PushSettings.isDebugMode())
                        Log.i(TAG, ">> onMessage: intent=" + intent);

                    PendingIntent pIntent = null;
                    if (intent != null)
                    {
                        intent.putExtra("KEY_MESSAGE", jsonMessage);
                        intent.putExtra("KEY_MESSAGE_ID", msgId);
                        pIntent = PendingIntent.getActivity(context, msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    }

                    NotificationManager manager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    PackageManager pm = context.getPackageManager();
                    // The app's own icon resource serves as both the large and the small icon.
                    ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
                    ai.loadIcon(pm);
                    String desc = jo.optString("desc");
                    String title = jo.optString("title");

                    builder.setContentText(desc).setContentTitle(title)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ai.icon))
                            .setShowWhen(true).setSmallIcon(ai.icon).setAutoCancel(true)
                            .setWhen(System.currentTimeMillis());

                    if (pIntent != null)
                    {
                        builder.setContentIntent(pIntent);
                    }
                    Notification n = builder.build();
                    // From API 26 on the notification must name a channel the app has created;
                    // this builder cannot set one, so the built notification takes it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        manager.createNotificationChannel(new NotificationChannel("push_message", "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
                        n = Notification.Builder.recoverBuilder(context, n).setChannelId("push_message").build();
                    }
                    // Sound and vibration defaults are set on the final notification, after any
                    // channel conversion.
                    n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                    // Because msgId is the notification id, a later message with the same id
                    // replaces the shown one, and messages lacking msgId all share id 0.
                    manager.notify(msgId, n);
                }
                // 通知功能
                // 将收到的消息发送给业务，若业务未注册监听器则不处理直接丢弃
                if (PushApplication.getInstance(context).getCallBack() != null)
                {
                    // msgId is read here with getInt, which throws when the field is missing; the
                    // catch below then also skips the broadcast.
                    PushApplication.getInstance(context).getCallBack()
                            .onMessageArrived(jo.getInt("msgId"), jo.toString());
                }

                // 通过广播形式通知业务
                Intent it = new Intent();
                // The broadcast carries the same data JSON and id, and is sent whether or not a
                // callback exists or a notification was shown.
                it.setAction("com.rallerex.android.push.action.ACTION_SECRET_MSG");
                it.putExtra("KEY_MESSAGE", jsonMessage);
                it.putExtra("KEY_MESSAGE_ID", msgId);
                // 设置目标包名
                it.setPackage(context.getPackageName());
                context.sendBroadcast(it);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
