/*
 * Wraps OkHttp for this app's server calls. sendDataEncode and postForm are two blocking helpers:
 * one posts a JSON envelope and returns one field of the answer, the other posts a form and
 * returns the body with line breaks removed. get and post are asynchronous and report back through
 * a StringCallback. On the async path the request carries shared headers built from the stored
 * "sys_cookie" preference and a cached device User-Agent, then is enqueued; the response is sorted
 * on the OkHttp worker thread and posted to handler, whose arg1 picks the callback, update
 * handling or logout. updateHeaders overwrites the stored cookie when a successful response sets
 * the remember-me cookie, and every later request reads it.
 */
package com.symetor.ecpmobile.ecp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ecp.app.ServerSetting;
import com.symetor.ecpmobile.ecp.bean.CallBackMessage;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.NetUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpHelper {


    /**
     * Both timeouts are counted in seconds, since get and post pass them with TimeUnit.SECONDS.
     */
    private static final int CONNECT_TIME_OUT = 10;
    private static final int READ_TIME_OUT = 10;
    private static final String TAG = "OkHttpHelper";
    /**
     * Shared cache for getUserAgentStr; an empty value means the string has not been built yet.
     */
    private static String userAgent="";

    // 静态单例
    private static OkHttpHelper helper = new OkHttpHelper();
    private final MediaType MEDIA_TYPE_FORM = MediaType
            .parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * Returns the single instance created when the class loads; the private constructor leaves
     * this as the only way to obtain it.
     */
    public static OkHttpHelper getHelper() {
        return helper;
    }

    private OkHttpHelper() {
    }

    /**
     * 发送加密数据
     */
    public String sendDataEncode(String url, JSONArray vName, JSONArray vValue) {
        // Blocking: execute() runs the request on the calling thread, so on Android this must be
        // called off the main thread. Returns the response's encodeStr, or null when the status is
        // outside 200-299 or anything throws.
        try {
            // 公共数据
            JSONObject msgEntity = new JSONObject();
            // The body sent is {msgHead:{}, msgCommon:{}, msgEntity:{sysId, vName, vValue}}, with
            // both arrays passed through as given.
            msgEntity.put("sysId", "H7");
            msgEntity.put("vName", vName);
            msgEntity.put("vValue", vValue);

            JSONObject jsondata = new JSONObject();
            jsondata.put("msgHead", new JSONObject());
            jsondata.put("msgCommon", new JSONObject());
            jsondata.put("msgEntity", msgEntity);

            Request.Builder request = new Request.Builder().url(ServerSetting.url(url));
            // 注意此处为添加请求头
            request.addHeader("Content-Type",
                    "application/json;charset=utf-8");

            // Reuses the cookie saved by updateHeaders; an empty string is sent when nothing has
            // been stored yet.
            String cookieStr = SharedPreferencesHelper.getInstance()
                    .getString("sys_cookie", "");

            request.addHeader("set-cookie",cookieStr);
            request.addHeader("Cookie", cookieStr);
            request.addHeader("cookie", cookieStr);
            // 添加包体
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsondata.toString());
            request.post(body);
            OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
            // A fresh default client is built for each call, so no timeouts or interceptors from
            // this class apply here.
            Response response = okHttpClient.build().newCall(request.build())
                    .execute();
            if (response.isSuccessful()) {
                String out = response.body().string();
                JSONObject obj = new JSONObject(out);
                return obj.optString("encodeStr");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过 form 表单提交方式post请求
     */
    public String postForm(String url, Map<String, String> paramsMap) {
        // Blocking like sendDataEncode, but the body is returned whatever the HTTP status; null
        // comes back only when an exception is thrown.
        String result = null;
        try {
            OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
            Request.Builder request = new Request.Builder().url(ServerSetting.url(url));

            // A fixed browser User-Agent is sent instead of getUserAgentStr, and no stored cookie
            // is attached.
            request.addHeader("User-Agent","Mozilla/5.0 (Linux; Android 6.0.1; SM-N9106W Build/MMB29M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/56.0.2924.87 Mobile Safari/537.36");
            FormBody.Builder formBody = new FormBody.Builder();
            // A null paramsMap gives an empty form body rather than an error.
            if (paramsMap != null) {
                Set<String> keys = paramsMap.keySet();
                for (String key : keys) {
                    formBody.add(key, paramsMap.get(key));
                }

            }
            request.post(formBody.build());
            Response response = okHttpClient.build().newCall(request.build())
                    .execute();
            result = response.body().string();
            // Every CR and LF is removed, not only the trailing ones, so "{\n a\n}\r\n" comes back
            // as "{ a}".
            result = result.replaceAll("\r\n", "").replaceAll("\n\r", "")
                    .replaceAll("\n", "").replaceAll("\r", "").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void init(final Context context) {
        // Builds an interceptor at BODY level that writes each logged line to logcat under TAG.
        loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                //打印网络请求日志
                Log.i((TAG), message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

    }

    private HttpLoggingInterceptor loggingInterceptor;

    /**
     * Created with the no-argument constructor during static initialization, so it is bound to the
     * looper of whichever thread first loads this class; callbacks, update handling and logout all
     * run there. arg1 carries the outcome: 1 delivers the body, 2 means status 505, 3 means the
     * session needs login. Failed requests leave arg1 unset and get onResponse(null, 0).
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                // A wrong obj type, a null callback or any exception from dealNeedUpdate lands in
                // the catch below and is only logged, so the caller's callback is then never
                // invoked.
                CallBackMessage result = (CallBackMessage) msg.obj;
                StringCallback callback=result.getCallback();
                if(result.isRequestSuccess()){
                    if(msg.arg1==1){
                        callback.onResponse(result.getResponse(), 1);
                    }
                    else if(msg.arg1==2){
                        dealNeedUpdate( result.getContext(),result.getResponse(),callback);
                    }
                    else if(msg.arg1==3){
                        // With arg1 3 the callback is not invoked at all; what the user sees
                        // depends only on dealNeedLogin.
                        dealNeedLogin(result.getContext());
                    }
                }
                else
                    callback.onResponse(null, 0);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }

    };
    /**
     * Asynchronous GET: attachHttpGetParams appends reqValues to baseUrl before ServerSetting.url
     * is applied. The result always reaches callback later through handler, never directly from
     * this method.
     */
    public void get(final Context context, String baseUrl, Map<String, String> reqValues,
                    final StringCallback callback) {


        // Offline case: a failure message is queued and a toast is shown at once on the calling
        // thread, so this must be called from a thread with a looper.
        if (!NetUtil.isNetWork(context)) {
            CallBackMessage result = new CallBackMessage();
            result.setCallback(callback);
            result.setRequestSuccess(false);

            Message msg = new Message();
            msg.obj = result;
            handler.sendMessage(msg);


            Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();


        } else {


            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder okHttpClientBuilder = client.newBuilder()
                    .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS);
            okHttpClientBuilder.build();
            final Request.Builder request = new Request.Builder().url(ServerSetting.url(attachHttpGetParams(baseUrl, reqValues)));
            this.addCommRequestHeaders(request);
            final Call call = client.newCall(request.build());
            // OkHttp runs these callbacks on its own worker thread, which is why results are
            // wrapped in CallBackMessage and posted to handler instead of calling callback here.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    CallBackMessage result = new CallBackMessage();
                    result.setCallback(callback);
                    result.setRequestSuccess(false);

                    Message msg = new Message();
                    msg.obj = result;
                    handler.sendMessage(msg);


                }
                @Override
                public void onResponse(Call call, Response response) {
                    try {

                        // Cookies are saved before the body is read, so later requests carry a
                        // refreshed remember-me cookie even if reading this body fails.
                        updateHeaders(response);
                        String body = response.body().string();
                        int statusCode=response.code();


                        CallBackMessage result = new CallBackMessage();
                        result.setContext(context);
                        result.setResponse(body);
                        result.setCallback(callback);

                        Message msg = new Message();
                        if(body == null)
                            result.setRequestSuccess(false);
                        else{
                            result.setRequestSuccess(true);
                            msg.obj = result;
                            msg.arg1=1;
                            // Order matters: the login checks run after the 505 check and
                            // overwrite it, so a 505 whose body contains "sign_in" ends up as
                            // arg1=3, not 2. Any other status, including error pages, is delivered
                            // as a normal arg1=1 response.
                            if(statusCode==505)
                                msg.arg1=2;
                            // These are plain substring tests on the whole body, so any payload
                            // that happens to contain "sign_in" is also treated as a logged-out
                            // session.
                            if (body.contains("<title>登录</title>")
                                    || body.contains("sign_in")
                                    || body.contains("用户名或密码错误")
                                    || (statusCode==403 && body.contains("Forbidden"))) {
                                msg.arg1=3;
                                Log.e(TAG, "need login:" + baseUrl);
                                Log.i(TAG, "need login:" + body);
                            }
                            handler.sendMessage(msg);

                        }


                    } catch (Exception e) {
                        Log.e(TAG,  e.toString());
                        // Rerouting to onFailure makes a failure while reading or sorting the
                        // response reach the caller as onResponse(null, 0), the same as a network
                        // error.
                        onFailure(call, new IOException(e));
                    }
                }
            });
        }

    }

    /**
     * Same flow and response sorting as get, except the parameters travel in a URL-encoded form
     * body and the URL is baseUrl through ServerSetting.url with no query string.
     */
    public void post(final Context context, String baseUrl, Map<String, String> reqValues,
                     final StringCallback callback) {


        if (!NetUtil.isNetWork(context)) {

            CallBackMessage result = new CallBackMessage();
            result.setCallback(callback);
            result.setRequestSuccess(false);

            Message msg = new Message();
            msg.obj = result;
            handler.sendMessage(msg);
            Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();

        } else {


            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder okHttpClientBuilder = client.newBuilder()
                    .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS);
            okHttpClientBuilder.build();
            final Request.Builder request = new Request.Builder().url(ServerSetting.url(baseUrl));
            this.addCommRequestHeaders(request);
            FormBody.Builder formBody = new FormBody.Builder();
            // A null reqValues sends an empty form.
            if (reqValues != null) {
                Set<String> keys = reqValues.keySet();
                for (String key : keys) {
                    formBody.add(key, reqValues.get(key));
                }

            }

            request.post(formBody.build());
            Call call = client.newCall(request.build());

            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    CallBackMessage result = new CallBackMessage();
                    result.setCallback(callback);
                    result.setRequestSuccess(false);

                    Message msg = new Message();
                    msg.obj = result;
                    handler.sendMessage(msg);



                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {

                        updateHeaders(response);
                        String body = response.body().string();

                        int statusCode=response.code();

                        CallBackMessage result = new CallBackMessage();
                        result.setContext(context);
                        result.setResponse(body);
                        result.setCallback(callback);

                        Message msg = new Message();
                        if(body == null)
                            result.setRequestSuccess(false);
                        else{
                            result.setRequestSuccess(true);
                            msg.obj = result;
                            msg.arg1=1;
                            if(statusCode==505)
                                msg.arg1=2;
                            if (body.contains("<title>登录</title>")
                                    || body.contains("sign_in")
                                    || body.contains("用户名或密码错误")
                                    || (statusCode==403 && body.contains("Forbidden"))
                                    ) {
                                msg.arg1=3;
                                Log.e(TAG, "need login:" + baseUrl);
                                Log.i(TAG, "need login:" + body);

                            }
                            handler.sendMessage(msg);

                        }


                    } catch (Exception e) {
                        Log.e(TAG,  e.toString());
                        onFailure(call, new IOException(e));
                    }
                }
            });
        }

    }

    /**
     * Headers shared by get and post. A form Content-Type is sent even on GET, and currentVersion
     * carries the JSON built by getCurrentVersionStr.
     */
    private void addCommRequestHeaders(Request.Builder request) {


        String cookieStr = SharedPreferencesHelper.getInstance().getString("sys_cookie", "");
        // Logs only whether a cookie exists, never its value.
        Log.i(TAG,"Cookie:"+(TextUtils.isEmpty(cookieStr) ? "<empty>" : "<set>"));
        // The same stored cookie string is sent under three header names.
        request.addHeader("set-cookie",cookieStr);
        request.addHeader("Cookie", cookieStr);
        request.addHeader("cookie", cookieStr);
        request.addHeader("Accept", "*/*");
        request.addHeader("Accept-Language", "zh-CN,en-US;q=0.8");
        request.addHeader("Connection", "keep-alive");
        request.addHeader("Content-Type",
                "application/x-www-form-urlencoded;charset=utf-8");

        request.addHeader("User-Agent",getUserAgentStr());
        request.addHeader("currentVersion",getCurrentVersionStr());


    }

    /**
     * Persists cookies only from 2xx responses that set the remember-me cookie, so a 505 or 403
     * never changes the stored value. Example: Set-Cookie values "A=1; Path=/" and
     * "SPRING_SECURITY_REMEMBER_ME_COOKIE=x" are joined as "A=1;
     * Path=/;SPRING_SECURITY_REMEMBER_ME_COOKIE=x" and replace sys_cookie whole.
     */
    private void updateHeaders(Response response) {
        if (response == null || !response.isSuccessful())
            return;

        List<String> cookies = response.headers("Set-Cookie");
        if (cookies != null) {
            StringBuilder sb = new StringBuilder();
            for (String s : cookies) {
                sb.append(s).append(";");
            }
            String r = sb.toString();
            // Drops the trailing separator added by the loop; the length check keeps an empty
            // header list from reaching substring with a negative end.
            if (r.length() > 0) {
                r = r.substring(0, r.length() - 1);
            }
            if (r.indexOf("SPRING_SECURITY_REMEMBER_ME_COOKIE") >= 0) {
                SharedPreferencesHelper.getInstance().put("sys_cookie", r);

            }

        }

    }

    /**
     * Logs out through CommUtil unless the global value "inweb" equals "1"; a missing value also
     * leads to logout, because the equals test is then false.
     */
    private synchronized void dealNeedLogin(Context context) {
        if (!"1".equals(GlobalDataHelper.getInstance().getString("inweb")))
            CommUtil.logout(context);

    }

    /**
     * Handles arg1 2. The body must be JSON whose exMessage field is itself a JSON string with a
     * non-empty url. Only then is the body queued again as a normal arg1=1 result, without a
     * context; otherwise a data-error toast is shown and the callback is not called. Example:
     * {"exMessage":"{\"url\":\"u\"}"} reaches callback.onResponse(body, 1).
     */
    private void dealNeedUpdate(Context context, String body, StringCallback callback) {

        if (TextUtils.isEmpty(body)) {
            Toast.makeText(context, context.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        } else {
            // Any exception thrown while parsing here propagates to handleMessage's catch and is
            // only logged.
            JSONObject obj = new JSONObject(body);
            String exMessage = obj.getString("exMessage");
            if (!TextUtils.isEmpty(exMessage)) {
                JSONObject exObj = new JSONObject(exMessage);
                String url = exObj.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    CallBackMessage result = new CallBackMessage();
                    result.setResponse(body);
                    result.setCallback(callback);
                    result.setRequestSuccess(true);
                    Message msg = new Message();
                    msg.obj = result;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * 返回值encode处理
     */
    private static String getValueEncoded(String value) {
        // A null value becomes the literal text "null". Otherwise line feeds are removed, and if
        // any character is a control character or outside printable ASCII, the whole string is
        // URL-encoded once. Example: "a\tb" becomes "a%09b", while "a b" stays as it is because
        // space is printable.
        if (value == null) {
            value = "null";
        } else {
            value = value.replace("\n", "");
            try {
                for (int i = 0, length = value.length(); i < length; i++) {
                    char c = value.charAt(i);
                    if (c <= 31 || c >= 127) {
                        value = URLEncoder.encode(value, "UTF-8");
                        break;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return value;

    }

    /**
     * 拼接get请求参数值
     *
     * @param baseUrl
     *            请求地址
     * @param paramMap
     *            请求参数
     * @return 带拼接后参数的Url地址
     */
    public static String attachHttpGetParams(String baseUrl,
                                             Map<String, String> paramMap) {
        // Walks keySet and values with two iterators in step, so it relies on both views iterating
        // in the same order. Keys are appended as they are and values are URL-encoded as UTF-8.
        // Example: base "list" with {"q":"a b"} gives "list?q=a+b", and an empty map gives
        // "list?".
        Iterator<String> keys;
        Iterator<String> values;
        if (paramMap == null)
            return baseUrl;
        keys = paramMap.keySet().iterator();
        values = paramMap.values().iterator();

        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("?");
        for (int i = 0; i < paramMap.size(); i++) {
            String value = null;
            try {

                // A null value makes encode throw; the exception is printed and the pair is
                // written as "key=null".
                value = URLEncoder.encode(values.next(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            stringBuffer.append(keys.next() + "=" + value);

            // No separator after the last pair.
            if (i != paramMap.size() - 1) {
                stringBuffer.append("&");
            }
        }

        return baseUrl + stringBuffer.toString();
    }

    /**
     * 返回application的userAgent字符串
     */
    public static String getUserAgentStr() {

        // Returns the cached string after the first successful build, so device and version
        // details are read only once per process.
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }

        String x_deviceId = "";
        String x_osType = "";
        String x_osVersion = "";
        String x_deviceType = "";
        String x_version = "";

        x_deviceId = Settings.Secure.getString(ECPMobileYNTAPP.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        x_osType = "Android";

        // 操作系统版本信息
        x_osVersion = Build.VERSION.RELEASE;
        x_deviceType = Build.MODEL;

        //版本号
        PackageManager pm = ECPMobileYNTAPP.getInstance().getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(ECPMobileYNTAPP.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns an empty string without caching it, so the next call tries the package
            // lookup again.
            return "";
        }

        x_version = pinfo.versionName;

        // 去掉包名前缀
        String []temps=("app." + pinfo.packageName + "/" + x_version + "(\"osversion\":" + "\"" + x_osVersion + "\","
                + "\"ostype\":" + "\"" + x_osType + "\"," + "\"deviceid\":" + "\""
                + x_deviceId + "\"," + "\"devicetype\":" + "\"" + x_deviceType + "\")")
                .split("com.symetor.ecpmobileocc.");
        // The split removes the package prefix, and only the first two pieces are kept. Its
        // pattern is a regular expression, so each dot matches any character. Example: package
        // com.symetor.ecpmobileocc.x with version 1.0 splits into "app." and
        // "x/1.0(\"osversion\":...)", joined as "app.x/1.0(\"osversion\":...)".
        userAgent = temps[0]+temps[1];
        return userAgent;

    }

    /**
     * Builds a header value such as {"appType":"android","appVersion":"1.0","appName":"x"} for a
     * package named "com.symetor.ecpmobileocc.x". If the package lookup fails, appVersion is "".
     */
    public String getCurrentVersionStr(){
        JSONObject jsonObject=new JSONObject();

        String version="";
        PackageManager pm = ECPMobileYNTAPP.getInstance().getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(ECPMobileYNTAPP.getInstance().getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        jsonObject.put("appType","android");
        jsonObject.put("appVersion",version);

        String packageName=ECPMobileYNTAPP.getInstance().getPackageName();
        // A plain replace, not a regular expression as in getUserAgentStr; a package without that
        // prefix is used whole as appName.
        packageName=packageName.replace("com.symetor.ecpmobileocc.","");

        jsonObject.put("appName",packageName);


        return jsonObject.toString();

    }
}
