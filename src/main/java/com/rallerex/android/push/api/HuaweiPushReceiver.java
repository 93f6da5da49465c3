/*
 * Receives Huawei push callbacks and turns them into app-local broadcasts and callbacks. Tokens
 * are rebroadcast with the ACTION_HUAWEI_TOKEN action. Notification events and pass-through
 * messages are parsed as JSON, handed to the callback registered on PushApplication when one
 * exists, and broadcast with ACTION_SECRET_MSG plus the message text and its msgId. Notification
 * events also start the activity intent held statically in PushApplication, if it is set.
 */
package com.rallerex.android.push.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.support.api.push.PushReceiver;

import java.io.UnsupportedEncodingException;
import java.util.Set;

public class HuaweiPushReceiver extends PushReceiver {
    private static final String TAG = "HuaweiPushReceiver";

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {

        // The pushMsg extra is read as a JSON array of objects whose keys are merged into one
        // object, later entries overwriting earlier ones, e.g. [{"msgId":5},{"msgId":7,"a":1}]
        // yields {"msgId":7,"a":1}.
        String arrStr = extras.getString("pushMsg");
        Log.i(TAG, "onEvent: " + arrStr);

        JSONObject objMsg = new JSONObject();
        JSONArray arr = JSON.parseArray(arrStr);
        for (int i = 0; i < arr.size(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            Set<String> sets = obj.keySet();
            for (String key : sets) {

                objMsg.put(key, obj.get(key));

            }
        }

        if (PushApplication.getInstance(context).getCallBack() != null) {
            // getIntValue returns 0 when msgId is absent, so messages without one arrive with id
            // 0.
            PushApplication.getInstance(context).getCallBack().onMessageArrived(objMsg.getIntValue("msgId"), objMsg.toJSONString());
        }

        Intent it = new Intent();
        it.setAction("com.rallerex.android.push.action.ACTION_SECRET_MSG");
        it.putExtra("KEY_MESSAGE", objMsg.toJSONString());
        it.putExtra("KEY_MESSAGE_ID", objMsg.getIntValue("msgId"));
        // setPackage limits delivery to receivers inside this app's own package.
        it.setPackage(context.getPackageName());
        context.sendBroadcast(it);

        Intent intentToActivity = PushApplication.intent;
        if (intentToActivity != null) {
            intentToActivity.putExtra("KEY_MESSAGE", objMsg.toJSONString());
            intentToActivity.putExtra("KEY_MESSAGE_ID", objMsg.getIntValue("msgId"));
            // The same static Intent is reused across events, so each call overwrites the previous
            // message's extras rather than adding to them.
            context.startActivity(intentToActivity);
        }


        super.onEvent(context, event, extras);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {

        Intent it = new Intent();
        it.setAction("com.rallerex.android.push.action.ACTION_HUAWEI_TOKEN");
        it.putExtra("KEY_TOKEN", token);
        it.setPackage(context.getPackageName());
        context.sendBroadcast(it);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {

        String message = "";
        try {
            // If UTF-8 decoding fails, message stays empty.
            message = new String(msg, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JSONObject obj = JSON.parseObject(message);

        if (PushApplication.getInstance(context).getCallBack() != null) {
            PushApplication.getInstance(context).getCallBack().onMessageArrived(obj.getIntValue("msgId"), obj.toJSONString());
        }

        Intent it = new Intent();
        it.setAction("com.rallerex.android.push.action.ACTION_SECRET_MSG");
        // Unlike onEvent, this broadcasts the raw decoded text rather than the re-serialized JSON.
        it.putExtra("KEY_MESSAGE", message);
        it.putExtra("KEY_MESSAGE_ID", obj.getIntValue("msgId"));
        it.setPackage(context.getPackageName());
        context.sendBroadcast(it);

        return true;
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        super.onPushMsg(context, msg, token);
    }

    @Override
    public void onPushState(Context context, boolean state) {
        super.onPushState(context, state);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
    }

}
