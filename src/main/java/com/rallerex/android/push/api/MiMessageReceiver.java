/*
 * Receives Xiaomi push callbacks and forwards them into the app. Arrived and pass-through messages
 * go through sendMsg, which copies the message extras into a JSON object, hands it to the callback
 * held by the PushApplication singleton, and broadcasts it to the app's own package. A clicked
 * notification instead launches the static Intent stored by PushApplication.init. A successful
 * register result is rebroadcast as a token action, which PushApplication's receiver stores.
 */
package com.rallerex.android.push.api;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通过继承 `PushMessageReceiver` 实现
 */
public class MiMessageReceiver extends PushMessageReceiver {
    /*标签，用于日志记录*/
    private static final String TAG = "MiMessageReceiver";

    /**
     * 透传消息接收
     * @param context
     * @param miPushMessage
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        sendMsg(context, miPushMessage);
    }

    /**
     * 通知消息点击事件
     * @param context
     * @param miPushMessage
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        // Static field set by PushApplication.init; while it is null no activity starts, but the
        // superclass handler below still runs.
        Intent intent = PushApplication.intent;
        Map<String, String> msg = miPushMessage.getExtra();
        JSONObject obj = new JSONObject();
        Set<String> keys = msg.keySet();
        for (String key : keys) {
            obj.put(key, msg.get(key));
        }
        if (intent != null) {
            intent.putExtra("KEY_MESSAGE", obj.toJSONString());
            // The id is read back from the copied string extras and converted to int; when no
            // "msgId" extra exists, fastjson's getIntValue yields 0.
            intent.putExtra("KEY_MESSAGE_ID", obj.getIntValue("msgId"));

            context.startActivity(intent);
        }
        super.onNotificationMessageClicked(context, miPushMessage);
    }

    /**
     * 接收到通知消息
     * @param context
     * @param miPushMessage
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        sendMsg(context, miPushMessage);
    }

    /**
     * 消息回调
     * @param context
     * @param miPushMessage
     */
    private void sendMsg(Context context, MiPushMessage miPushMessage) {
        Map<String, String> msg = miPushMessage.getExtra();
        JSONObject obj = new JSONObject();
        Set<String> keys = msg.keySet();
        for (String key : keys) {
            obj.put(key, msg.get(key));
        }
        // getInstance creates the singleton if none exists, so the callback is null until init has
        // run; in that case only the broadcast below is sent.
        if (PushApplication.getInstance(context).getCallBack() != null) {
            PushApplication.getInstance(context).getCallBack().onMessageArrived(obj.getIntValue("msgId"), obj.toJSONString());
        }
        Intent it = new Intent();
        it.setAction("com.rallerex.android.push.action.ACTION_SECRET_MSG");
        it.putExtra("KEY_MESSAGE", obj.toJSONString());
        it.putExtra("KEY_MESSAGE_ID", obj.getIntValue("msgId"));
        // The package restriction delivers the broadcast only to receivers inside this
        // application.
        it.setPackage(context.getPackageName());
        context.sendBroadcast(it);
    }

    /**
     * 用于接收注册消息
     * @param context
     * @param miPushCommandMessage
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The first command argument is taken as the token; it is null when the argument list is
        // missing or empty.
        String token = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only result code 0 sends the token broadcast; failed registrations send nothing.
            if (miPushCommandMessage.getResultCode() == 0L) {
                Intent it = new Intent();
                it.setAction("com.rallerex.android.push.action.ACTION_XIAOMI_TOKEN");
                it.putExtra("KEY_TOKEN", token);
                it.setPackage(context.getPackageName());
                context.sendBroadcast(it);
            }
        }
    }

    /**
     * 用于接收命令结果消息
     * @param context
     * @param miPushCommandMessage
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {

        super.onCommandResult(context, miPushCommandMessage);
    }
}
