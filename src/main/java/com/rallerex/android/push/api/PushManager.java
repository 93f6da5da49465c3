/*
 * Singleton push client that reads Base64-encoded endpoint lists from app manifest metadata,
 * derives a device token, and posts JSON requests to a registration server to bind or unbind users
 * and groups and to query cached info. Construction picks one registration node by weight, and
 * that node supplies both the https host and the HTTP client's HTTPS port. startWork validates a
 * sign built from token, endpoint and package key, caches it, and broadcasts a bind intent;
 * stopWork clears the sign and broadcasts a disconnect. Registration results and network-state
 * changes go to one static PushCallBack set by init, and user registration may wait on a handler
 * for a vendor push token first.
 */
package com.rallerex.android.push.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.api.HuaweiApiClient;
import com.rallerex.android.common.util.Base64;
import com.rallerex.android.push.Endpoint;
import com.rallerex.android.push.serializer.JSONUtil;
import com.rallerex.android.push.util.StringUtils;
import com.rallerex.android.push.util.Utility;
import com.rallerex.push.tool.DeviceUUID;
import com.rallerex.push.tool.UserConnectUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushManager implements PushConstants {
    private static final String TAG = "PushManager";
    /**
     * Static and set only by the constructor, so stopWork and every request method depend on
     * getInstance having first been called with a non-null context.
     */
    private static Context context;
    /**
     * Device identifier from DeviceUUID, sent as deviceToken in bind and unbind bodies and used in
     * the sign.
     */
    private static String deviceToken;
    /**
     * Base64 endpoint metadata, chosen in the constructor, which connect passes on to startWork
     * and validate.
     */
    private static String endpoint;
    /**
     * Last sign accepted by validate; the empty string means none, which is the state at start and
     * after clearLocalSign.
     */
    private static final AtomicReference<String> cachedSign = new AtomicReference<String>("");
    /**
     * Replaced by a new receiver on each startWork; stopWork unregisters whichever one is stored
     * here.
     */
    private static NetWorkStateReceiver reciever;
    /**
     * Static although assigned through init; registGroup, unRegistGroup, unregistUser, registUser
     * and doRegist call it directly, so init must run before them.
     */
    private static PushCallBack callBack;
    /**
     * Stays -1 until NetWorkStateReceiver receives a status code while callBack is set.
     */
    private static int netStatusCode = -1;
    private AsyncHttpClient asyncHttpClient = null;
    private String regUrl = "";
    /**
     * Node chosen by getRegServer; getRegPort reads it, so the two must run in that order.
     */
    private Endpoint regNode = null;
    private static PushManager instance = null;
    /**
     * Handler what codes: post now, or keep polling for one of the two vendor tokens.
     */
    private final int MSG_WHAT_REGIST = 222;
    private final int MSG_WHAT_WAIT_HUAWEI_TOKEN = 223;
    private final int MSG_WHAT_WAIT_MI_TOKEN = 224;

    /**
     * Latest code recorded by NetWorkStateReceiver, or -1 if none has arrived yet.
     */
    public int imStatus() {
        return netStatusCode;
    }

    /**
     * In debug mode endpoint_debug metadata wins and endpoint is the fallback. regUrl is computed
     * before the client because getRegServer sets regNode, which getRegPort reads; the third
     * AsyncHttpClient argument is its HTTPS port, matching the https scheme of regUrl.
     */
    private PushManager(Context ctx) {
        if (ctx != null) {
            context = ctx;
            if (!PushSettings.isDebugMode()) {
                endpoint = Utility.getMetaDataString(context, "endpoint");
            }else {
                endpoint = Utility.getMetaDataString(context, "endpoint_debug");
                if (TextUtils.isEmpty(endpoint)) {
                    endpoint = Utility.getMetaDataString(context, "endpoint");
                }
            }
            deviceToken = new DeviceUUID(ctx).getMyUUID();
            regUrl = getRegServer();
            asyncHttpClient = new AsyncHttpClient(false, 80, getRegPort());
        }
    }

    /**
     * Lazy singleton: only the first call's context is used, and later calls return the same
     * instance whatever context they pass.
     */
    public static PushManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new PushManager(ctx);
        }
        return instance;
    }

    public void init(PushCallBack mCallBack) {
        // Writes the static field, so the callback is shared by the receiver and every request
        // handler.
        this.callBack = mCallBack;
    }

    /**
     * The parameters shadow the static fields of the same names. Every call registers a fresh
     * NetWorkStateReceiver. The appkey is the MD5 of the package name, the same value validate
     * compares it with, so with a non-empty token and endpoint the result turns on whether the
     * endpoint decodes to at least one usable node. The bind broadcast goes out only when validate
     * succeeds, and it then carries the sign that validate added to extras.
     */
    public boolean startWork(Context ctx, String deviceToken, String endpoint) {
        boolean result = false;
        if (ctx != null) {
            ctx = ctx.getApplicationContext();
            PushSettings.context(ctx);
            Bundle extras = new Bundle();
            extras.putString("device_token", deviceToken);
            extras.putString("endpoint", endpoint);

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.rallerex.android.push.action.NETWORK_STATE_CHANGE");
            reciever = new NetWorkStateReceiver();
            Utility.registerReceiver(ctx, reciever, filter);

            String appkey = StringUtils.md5String(ctx.getPackageName());
            if (validate(ctx, appkey, extras)) {
                sendBroadcast(ctx, extras, "method_bind");
                result = true;
            }
        }
        return result;
    }

    private JSONArray getGroupNames(List<String> groupName) {
        // Keeps the list order; a null list would throw on iteration.
        JSONArray arr = new JSONArray();
        for (String str : groupName) {
            arr.put(str);
        }
        return arr;
    }

    /**
     * 连接推送服务
     */
    public void connect() {
        // Records the connected flag for this device token before the bind starts.
        UserConnectUtil.save(deviceToken, true);
        startWork(context, deviceToken, endpoint);
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        // Records the disconnected flag before the sign is cleared and the disconnect intent is
        // sent.
        UserConnectUtil.save(deviceToken, false);
        stopWork(context);
    }

    /**
     * The callBack parameter shadows the static field and is the only one notified here. If
     * building the JSON fails, the entity stays null and the post still goes out. A JSON error
     * body is passed through unchanged, while a non-JSON failure is reported with an empty
     * JSONObject.
     */
    public void getCacheInfo(final String userName, final CacheInfoCallBack callBack) {
        StringEntity entity = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("userName", userName);
            obj.put("pkgName", context.getPackageName());
            entity = new StringEntity(obj.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(context, regUrl + "/athena/psh/queryCacheInfo", entity,
                "application/json",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (callBack != null) {
                            callBack.onSuccess(statusCode, response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (callBack != null) {
                            callBack.onFailure(statusCode, errorResponse);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (callBack != null) {
                            callBack.onFailure(statusCode, new JSONObject());
                        }
                    }
                });

    }

    public void registGroup(final String username, final List<String> groupName) {
        // An empty regUrl means no valid registration node was found at construction, so the
        // request is refused at once.
        if (TextUtils.isEmpty(regUrl)) {
            callBack.registerGroup(false, "服务器地址错误");
            return;
        }
        JSONArray groupNames = getGroupNames(groupName);
        StringEntity entity = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("userName", username);
            obj.put("groupList", groupNames);
            entity = new StringEntity(obj.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(context, regUrl + "/athena/psh/bindUser", entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The status checked is the status field in the response body, not the HTTP code.
                // 200 reports success with an empty message, 400 passes the server's errors text,
                // and any other value gets a fixed message; the success flag always comes from the
                // body.
                if (response.optInt("status") == 200) {
                    callBack.registerGroup(response.optBoolean("success"), "");

                } else if (response.optInt("status") == 400) {
                    callBack.registerGroup(response.optBoolean("success"), response.optString("errors"));
                } else {
                    callBack.registerGroup(response.optBoolean("success"), "未知错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only transport or HTTP failures whose body parses as JSON reach this override.
                callBack.registerGroup(false, "连接服务器失败");
            }
        });
    }

    /**
     * Same request and response pattern as registGroup, but with one group name sent under the key
     * group.
     */
    public void unRegistGroup(String username, String groupName) {
        if (TextUtils.isEmpty(regUrl)) {
            callBack.unRegisterGroup(false, "服务器地址错误");
            return;
        }
        StringEntity entity = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("userName", username);
            obj.put("group", groupName);
            entity = new StringEntity(obj.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(context, regUrl + "/athena/psh/unbindUser", entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optInt("status") == 200) {
                    callBack.unRegisterGroup(response.optBoolean("success"), "");

                } else if (response.optInt("status") == 400) {
                    callBack.unRegisterGroup(response.optBoolean("success"), response.optString("errors"));
                } else {
                    callBack.unRegisterGroup(response.optBoolean("success"), "未知错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callBack.unRegisterGroup(false, "连接服务器失败");
            }
        });
    }

    /**
     * 注销用户
     *
     * @param userName
     */
    public void unregistUser(String userName) {
        // Sends the same device identity that doRegist binds (deviceToken, deviceType 1, pkgName)
        // so the server can remove that binding.
        if (TextUtils.isEmpty(regUrl)) {
            callBack.unRegisterStatus(false, "服务器地址错误");
            return;
        }
        StringEntity entity = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("userName", userName);
            obj.put("deviceToken", deviceToken);
            obj.put("deviceType", "1");
            obj.put("pkgName", context.getPackageName());
            entity = new StringEntity(obj.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(context, regUrl + "/athena/psh/unbindUda", entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optInt("status") == 200) {
                    callBack.unRegisterStatus(response.optBoolean("success"), "");

                } else if (response.optInt("status") == 400) {
                    callBack.unRegisterStatus(response.optBoolean("success"), response.optString("errors"));
                } else {
                    callBack.unRegisterStatus(response.optBoolean("success"), "未知错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callBack.unRegisterStatus(false, "连接服务器失败");
            }
        });

    }

    /**
     * The branch is chosen from the upper-cased Build.MANUFACTURER. When it is HUAWEI and the HMS
     * client is connected, a ready token triggers an immediate post through the handler; otherwise
     * a wait message goes out after one second with arg1 1. A disconnected client reports failure
     * with code 0 and then still posts without a vendor token, so the callback can get two
     * registerStatus calls. The second vendor branch polls for the Mi token without a connection
     * check, and every other brand posts at once with an empty token.
     */
    public void registUser(String userName) {
        if (TextUtils.isEmpty(regUrl)) {
            callBack.registerStatus(false, "服务器地址错误", 0);
            return;
        }
        String os = Build.MANUFACTURER.toUpperCase();
        if ("HUAWEI".equals(os)) {
            HuaweiApiClient client = PushApplication.getInstance(context.getApplicationContext()).getClient();
            if(client != null && client.isConnected()) {
                // The bundle keeps the user name and the token seen now; a waiting handler
                // overwrites the token once one appears.
                Message msg = handler.obtainMessage();
                msg.arg1 = 1;
                Bundle bundle = new Bundle();
                bundle.putString("userName",userName);
                bundle.putString("token",PushApplication.getInstance(context.getApplicationContext()).getHuaweiToken());
                msg.setData(bundle);
                if(TextUtils.isEmpty(PushApplication.getInstance(context.getApplicationContext()).getHuaweiToken())){
                    msg.what = MSG_WHAT_WAIT_HUAWEI_TOKEN;
                    handler.sendMessageDelayed(msg,1000);
                    return ;
                }else{
                    msg.what = MSG_WHAT_REGIST;
                    handler.sendMessage(msg);
                    return ;
                }
            }else{
                callBack.registerStatus(false, "华为初始化失败", 0);
                doRegist(userName, "", os);
            }
        }else if ("XIAOMI".equals(os)){
            Message msg = handler.obtainMessage();
            msg.arg1 = 1;
            Bundle bundle = new Bundle();
            bundle.putString("userName",userName);
            bundle.putString("token",PushApplication.getInstance(context.getApplicationContext()).getMiToken());
            msg.setData(bundle);
            // Unlike the read just above, this check passes the raw context rather than the
            // application context to PushApplication.getInstance.
            if(TextUtils.isEmpty(PushApplication.getInstance(context).getMiToken())){
                msg.what = MSG_WHAT_WAIT_MI_TOKEN;
                handler.sendMessageDelayed(msg,1000);
                return ;
            }else{
                msg.what = MSG_WHAT_REGIST;
                handler.sendMessage(msg);
                return ;
            }
        }else{
            doRegist(userName, "", os);
        }
    }

    // Polls for the vendor push token once a second (up to 30 tries) before registering
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = null;
            Message msgHuawei = null;
            Message msgMi = null;
            String os = Build.MANUFACTURER.toUpperCase();
            switch (msg.what){
                case MSG_WHAT_REGIST:
                    bundle = msg.getData();
                    // Final step of every path: posts with whatever token the bundle holds.
                    doRegist(bundle.getString("userName"),bundle.getString("token"),os);
                    break;
                case MSG_WHAT_WAIT_HUAWEI_TOKEN:
                    msgHuawei = handler.obtainMessage();
                    if(TextUtils.isEmpty(PushApplication.getInstance(context.getApplicationContext()).getHuaweiToken())){
                        // Trace: the first wait message has arg1 1 and arrives after one second;
                        // each empty check sends a copy with arg1 one higher. The message with
                        // arg1 31 arrives about 31 seconds in, and if the token is still empty the
                        // user is registered with an empty token.
                        if(msg.arg1>30){
                            bundle = msg.getData();
                            doRegist(bundle.getString("userName"),"",os);
                            break;
                        }
                        msgHuawei.arg1 = msg.arg1+1;
                        msgHuawei.what = msg.what;
                        msgHuawei.setData(msg.getData());
                        handler.sendMessageDelayed(msgHuawei,1000);
                    }else{
                        // Once a token appears, the same bundle is reused with a fresh token value
                        // and sent as a register message with no delay.
                        msgHuawei.what = MSG_WHAT_REGIST;
                        msgHuawei.setData(msg.getData());
                        msgHuawei.getData().putString("token", PushApplication.getInstance(context.getApplicationContext()).getHuaweiToken());
                        handler.sendMessage(msgHuawei);
                    }
                    break;
                case MSG_WHAT_WAIT_MI_TOKEN:
                    msgMi = handler.obtainMessage();
                    if(TextUtils.isEmpty(PushApplication.getInstance(context.getApplicationContext()).getMiToken())){
                        // Same count as the HUAWEI branch: after about 31 empty checks it
                        // registers without a token.
                        if(msg.arg1>30){
                            bundle = msg.getData();
                            doRegist(bundle.getString("userName"),"",os);
                            break;
                        }
                        msgMi.arg1 = msg.arg1+1;
                        msgMi.what = msg.what;
                        msgMi.setData(msg.getData());
                        handler.sendMessageDelayed(msgMi,1000);
                    }else{
                        msgMi.what = MSG_WHAT_REGIST;
                        msgMi.setData(msg.getData());
                        msgMi.getData().putString("token", PushApplication.getInstance(context.getApplicationContext()).getMiToken());
                        handler.sendMessage(msgMi);
                    }
                    break;
            }

        }
    };

    /**
     * qtToken carries the vendor token or an empty string, and brand carries the upper-cased
     * manufacturer. The third registerStatus argument is 200 or 400 from the body status and 0 for
     * any other body status. On failure it is the HTTP status code instead, and both failure
     * overloads report it the same way.
     */
    private void doRegist(String username, String otherToken, String os) {
        StringEntity entity = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("userName", username);
            obj.put("deviceToken", deviceToken);
            obj.put("qtToken", otherToken);
            obj.put("deviceType", "1");
            obj.put("brand", os);
            obj.put("pkgName", context.getPackageName());
            entity = new StringEntity(obj.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(context, regUrl + "/athena/psh/bindUda", entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optInt("status") == 200) {
                    callBack.registerStatus(response.optBoolean("success"), "", 200);

                } else if (response.optInt("status") == 400) {
                    callBack.registerStatus(response.optBoolean("success"), response.optString("errors"), 400);
                } else {
                    callBack.registerStatus(response.optBoolean("success"), "未知错误", 0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                callBack.registerStatus(false, "连接服务器失败", statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                callBack.registerStatus(false, "连接服务器失败", statusCode);
            }
        });
    }

    /**
     * Static, but the disconnect intent is sent through the static context field, not ctx.
     * Clearing the sign makes the next validate rebuild it through endpoint parsing. The receiver
     * is unregistered only when the query returns at least one match, and any exception, such as
     * from unregistering a receiver that was never registered, is caught so the method still
     * returns true.
     */
    public static boolean stopWork(Context ctx) {
        boolean result = false;
        if (ctx != null) {
            clearLocalSign();
            Intent it = new Intent();
            it.setPackage(context.getPackageName());
            it.setAction("com.rallerex.android.push.action.ACTION_DISCONNECT");
            context.sendBroadcast(it);
            try {
                Intent itReceiver = new Intent();
                itReceiver.putExtra("path", "com.rallerex.android.push.action.NETWORK_STATE_CHANGE");
                List<ResolveInfo> info = ctx.getPackageManager().queryBroadcastReceivers(itReceiver, 0);
                if (info != null && !info.isEmpty()) {
                    ctx.unregisterReceiver(reciever);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = true;
        }
        return result;
    }

    /**
     * The intent is limited to this app's package. Extras are merged after method and pkg_name, so
     * extras keys with those names would replace them.
     */
    private static void sendBroadcast(Context ctx, Bundle extras, String method) {
        Intent intent = Utility.createMethodIntent("com.rallerex.android.push.action.METHOD");
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("method", method);
        intent.putExtra("pkg_name", ctx.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        ctx.sendBroadcast(intent);
    }

    /**
     * Example: token T, endpoint E and key K give sign = md5 of the prefix plus T, E and K. A
     * match with cachedSign skips endpoint parsing. Otherwise the endpoint must decode to at least
     * one usable node, and the key must be 32 characters and equal to the MD5 of the package name;
     * only then is the sign cached. The sign is added to extras whenever the result is true, and
     * an empty token or endpoint returns false.
     */
    public boolean validate(Context context, String appkey, Bundle extras) {
        boolean result = false;
        if (context != null && extras != null) {
            String deviceToken = extras.getString("device_token");
            String endpoint = extras.getString("endpoint");
            if (PushSettings.isDebugMode()) {
                Log.i(TAG, ">> validate() deviceToken:" + deviceToken + ",endpoint:" + endpoint);
            }
            if (!TextUtils.isEmpty(deviceToken) && !TextUtils.isEmpty(endpoint)) {
                String sign = StringUtils.md5String("com.rallerex.pushservice." + deviceToken + endpoint + appkey);
                if (sign.equals(cachedSign.get())) {
                    extras.putString("sign", sign);
                    result = true;
                } else {
                    ArrayList<Endpoint> endpoints = endpoints(endpoint);
                    if (!isEmpty(endpoints)) {
                        if (!TextUtils.isEmpty(appkey) && appkey.length() == 32) {
                            String packageName = context.getPackageName();
                            if (!StringUtils.md5String(packageName).equals(appkey)) {
                                Log.e(TAG, ">> validate() Invalid appkey: " + appkey);
                            } else {
                                cachedSign.set(sign);
                                extras.putString("sign", sign);
                                result = true;
                            }
                        } else {
                            Log.e(TAG, ">> validate() invalid appkey: " + appkey);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the decoded JSON has no usable node; when it does, the returned list has
     * unavailable nodes already removed by validate.
     */
    public static ArrayList<Endpoint> endpoints(String endpoint) {
        String json = Base64.decodeToString(endpoint);
        if (PushSettings.isDebugMode()) {
            Log.i(TAG, ">> endpoints(): " + endpoint + ",json: " + json);
        }
        ArrayList<Endpoint> endpoints = JSONUtil.parseEndpoints(json);
        if (!validate(endpoints)) {
            endpoints = null;
        }
        return endpoints;
    }

    /**
     * Reads the same metadata as getRegServer and returns 0 when no usable node is found.
     * Otherwise it relies on regNode having been set by a getRegServer call made earlier.
     */
    private int getRegPort() {
        int defaultPort = 0;
        String regServerMeta = "";
        if (!PushSettings.isDebugMode()) {
            regServerMeta = com.rallerex.push.tool.StringUtils.readAppMetaData(context, "regServer");
        } else {
            regServerMeta = com.rallerex.push.tool.StringUtils.readAppMetaData(context, "regServer_debug");
            if (TextUtils.isEmpty(regServerMeta)) {
                regServerMeta = com.rallerex.push.tool.StringUtils.readAppMetaData(context, "regServer");
            }
        }
        ArrayList<Endpoint> list = endpoints(regServerMeta);
        if (list == null || list.size() == 0) {
            return defaultPort;
        }
        // The node getRegServer picked, so the port belongs to the host in regUrl.
        return regNode.getPort();
    }

    /**
     * Returns null, leaving regNode unchanged, when the metadata yields no usable node; a single
     * node is taken without a random draw.
     */
    private String getRegServer() {
        String regServerMeta = "";
        if (!PushSettings.isDebugMode()) {
            regServerMeta = com.rallerex.push.tool.StringUtils.readAppMetaData(context, "regServer");
        } else {
            regServerMeta = com.rallerex.push.tool.StringUtils.readAppMetaData(context, "regServer_debug");
            if (TextUtils.isEmpty(regServerMeta)) {
                regServerMeta = com.rallerex.push.tool.StringUtils.readAppMetaData(context, "regServer");
            }
        }
        ArrayList<Endpoint> list = endpoints(regServerMeta);
        if (list == null || list.size() == 0) {
            return null;
        }
        regNode = list.size() == 1 ? list.get(0) : doSelect(list);
        // Only the host is used here. The scheme is always https, and getRegPort sets the same
        // node's port on the HTTP client.
        return "https://" + regNode.getHost();
    }

    /**
     * Weighted random choice. Example: weights 1 and 3 give a total of 4 and an offset from 0 to
     * 3. An offset of 0 becomes -1 at the first node, so it is chosen; offsets 1 to 3 reach 0 or
     * more there and go negative at the second node. That gives odds of 1/4 and 3/4. A zero total
     * falls back to a uniform pick, and the trailing uniform pick runs only if the loop returns
     * nothing.
     */
    private Endpoint doSelect(ArrayList<Endpoint> list) {
        Random random = new Random();
        int totalWeight = 0;
        for (Endpoint node : list) {
            totalWeight += node.getWeight();
        }

        if (totalWeight > 0) {
            int offset = random.nextInt(totalWeight);
            for (Endpoint node : list) {
                offset -= node.getWeight();
                if (offset < 0) {
                    return node;
                }
            }
            return list.get(random.nextInt(list.size()));
        } else {
            return list.get(random.nextInt(list.size()));
        }
    }

    /**
     * Any null node, empty host, port outside 1 to 65535, or negative weight makes the whole list
     * invalid at once, even if earlier nodes were already pruned. Nodes that are not available are
     * removed in place through the iterator, and the result is true only if at least one node is
     * left. Example: ports 443 and 0 give false.
     */
    private static boolean validate(ArrayList<Endpoint> endpoints) {
        boolean result = false;
        if (!isEmpty(endpoints)) {
            for (Iterator<Endpoint> it = endpoints.iterator(); it.hasNext(); ) {
                Endpoint endpoint = it.next();
                if (endpoint == null ||
                        TextUtils.isEmpty(endpoint.getHost()) ||
                        endpoint.getPort() <= 0 ||
                        endpoint.getPort() > 65535 ||
                        endpoint.getWeight() < 0) {
                    return result;
                }

                if (!endpoint.isAvailable()) {
                    it.remove();
                }
            }

            if (endpoints.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    private static boolean isEmpty(ArrayList<Endpoint> endpoints) {
        return endpoints == null || endpoints.isEmpty();
    }

    /**
     * onFailure receives the server's JSON error body or, for a non-JSON failure, an empty
     * JSONObject.
     */
    public interface CacheInfoCallBack {
        void onSuccess(int statusCode, JSONObject response);

        void onFailure(int statusCode, JSONObject response);
    }

    /**
     * Empty until validate accepts a sign, and empty again after stopWork or clearLocalSign.
     */
    public static String localSign() {
        return cachedSign.get();
    }

    public static void clearLocalSign() {
        cachedSign.set("");
    }

    /**
     * Static nested class, so it writes the static netStatusCode and reads the shared callBack.
     */
    static class NetWorkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.rallerex.android.push.action.NETWORK_STATE_CHANGE"
                    .equals(action)) {
                // A code is recorded and forwarded only when the extra is present and callBack is
                // set; otherwise imStatus keeps returning the previous value.
                if (intent.hasExtra("KEY_STATUS_CODE")) {
                    int code = intent.getIntExtra("KEY_STATUS_CODE", -1);
                    if (callBack != null) {
                        netStatusCode = code;
                        callBack.networkChange(code);
                    }
                }
            }
        }
    }
}
