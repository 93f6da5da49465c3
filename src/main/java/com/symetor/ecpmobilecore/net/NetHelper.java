/*
 * Keeps one shared instance that runs network tasks on a two-thread pool and reports each result
 * back through HandlerHelper messages. init must run before request, because the pool is null
 * until then. request stores the caller's listener under the URL and queues a NetTask. The task
 * reads the JSON reply and posts a message chosen by its "code" field. handleMessage then finds
 * the listener by URL, calls onSuccess or onFail, and removes the entry.
 */
package com.symetor.ecpmobilecore.net;

import android.content.Context;
import android.os.Message;

import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: NetHelper
 * @Description: 网络相关操作
 */
public class NetHelper implements HandlerHelper.HandlerListener {

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static NetHelper mIntance = new NetHelper();

    /* 默认请求超时的时间 */
    public static final int CONNECT_TIMEOUT = 3000;
    /* 网络连接成功 */
    public static final int HANDLE_NET_OK = 1000000;
    /* 网络连接失败 */
    public static final int HANDLE_NET_FAIL = 1000001;
    /* 请求会话超时 */
    public static final int HANDLE_SESSION_TIMEOUT = -3;
    /* 其他设备登陆 */
    public static final int HANDLE_OTHER_LOGIN = -4;
    /* 没有登录 */
    public static final int HANDLE_NO_LOGIN = -5;
    /**
     * 默认的文件编码
     */
    private final String DEFUALT_ENCODING = "UTF-8";
    /**
     * 默认的请求头
     */
    private final String defaultContentType = "application/json; charset=" + DEFUALT_ENCODING;
    private Context mContext;
    private ExecutorService mPool;
    /**
     * One listener per URL: a second request to the same URL replaces the first listener, so only
     * the later caller is called back.
     */
    private HashMap<String, NetRequestListener> mListeners;
    private String mBaseUrl = "";
    private String mSessionId;
    private boolean mInited;

    /**
     * The pool stays null here, so request throws until init has run.
     */
    private NetHelper() {
        mPool = null;
        mListeners = new HashMap<>(10);
    }

    public static NetHelper getInstance() {
        return mIntance;
    }

    /**
     * Only the listener map is cleared; the pool keeps running, and tasks still in flight find no
     * entry and post nothing.
     */
    public void stop() {
        mListeners.clear();
    }


    /**
     * 初始化网络
     *
     * @param contex    上下文
     * @param p12FielId 证书id
     * @param p12Key    证书key
     * @param baseUrl   基础请求地址
     */
    public void init(Context contex, int p12FielId, String p12Key, String baseUrl) {
        this.mContext = contex;
        // Each call to init makes a new two-thread pool.
        mPool = Executors.newFixedThreadPool(2);
        this.mBaseUrl=baseUrl;
        // Registering makes HandlerHelper deliver posted messages to handleMessage below.
        HandlerHelper.getInstance().addHandleListener(this);
    }

    /**
     * @param url             请求目标路径
     * @param data            请求参数
     * @param requestListener 回调
     * @param requestCode     请求类型
     * @Description 请求网络
     */
    public void request(String url, final String data, final NetRequestListener requestListener, int requestCode) {
        if (!mPool.isShutdown()) {
            // The listener is stored before the task is queued, so the task's containsKey check
            // can find it.
            mListeners.put(url, requestListener);
            mPool.execute(new NetTask(url, data, requestCode));
        }
    }

    /**
     * Once the entry is gone, a running task for this URL posts nothing, and a message already
     * posted is ignored by handleMessage.
     */
    public void requestCancel(String url) {
        if (mListeners.containsKey(url)) {
            synchronized (mListeners) {
                mListeners.remove(url);
            }
        }
    }

    private String getUrl(String url) {
        if (url.startsWith("http") || url.startsWith("https")) {
            return url;
        } else {
            return mBaseUrl + url;
        }
    }

    @Override
    public void handleMessage(Message msg, boolean isPriority) {
        String key = "";
        if (msg.what == HANDLE_NET_OK) {
            NetData v_data = (NetData) msg.obj;
            if (mListeners.containsKey(v_data.getUrl())) {
                key = v_data.getUrl();
                // A null listener may be stored; then nothing is called, but the entry is still
                // removed.
                if (mListeners.get(key) != null) {
                    mListeners.get(key).onSuccess(key, v_data.getData(), v_data.getTotal());
                }
                // Removing the entry makes each callback one-shot, so a later message for the same
                // URL is ignored.
                mListeners.remove(key);
            }

        } else if (msg.what == HANDLE_NET_FAIL) {
            NetData v_data = (NetData) msg.obj;
            if (mListeners.containsKey(v_data.getUrl())) {
                key = v_data.getUrl();
                if (mListeners.get(key) != null) {
                    mListeners.get(key).onFail(key, v_data.getCode(), v_data.getMsg());
                }
                mListeners.remove(key);
            }

        }
    }

    /*
     * @Description: 封装网络数据
     */
    public class NetData {
        private String url;
        private JSONArray data;
        private int total;
        private String msg;
        private String code;

        /**
         * Success messages fill data and total and leave msg and code null; failure messages fill
         * msg and code, with data null and total 0.
         */
        public NetData(String url, JSONArray data, int total, String msg, String code) {
            this.url = url;
            this.data = data;
            this.total = total;
            this.msg = msg;
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public JSONArray getData() {
            return data;
        }

        public void setData(JSONArray data) {
            this.data = data;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

    }

    /**
     * @ClassName: NetTask
     * @Description: 网络连接操作
     */
    private class NetTask implements Runnable {
        private String mUrl;
        private String mData;
        private int mType;

        public NetTask(String p_url, String p_data, int p_methodType) {
            this.mUrl = p_url;
            this.mData = p_data;
            this.mType = p_methodType;
        }

        /**
         * Runs on a pool thread; it only posts messages, and listeners are called later from
         * handleMessage.
         */
        @Override
        public void run() {
            try {
                String v_ret = "";
                JSONObject v_netData = new JSONObject(v_ret);
                int v_total = v_netData.optInt("total");
                // Defaults to -1 when "code" is missing, which falls through to the failure
                // branch.
                int v_code = v_netData.optInt("code", -1);
                String msg = v_netData.optString("msg");
                // Posts nothing if the request was cancelled or stop cleared the map.
                if (mListeners.containsKey(mUrl)) {

                    if (v_code == 1000 || v_code == 30002 || v_code == 1012) {
                        // Codes 1000, 30002 and 1012 post HANDLE_SESSION_TIMEOUT without NetData.
                        // handleMessage acts only on the OK and FAIL codes, so the listener is not
                        // called and its entry stays.
                        HandlerHelper.getInstance().sendMessage(true, 0, HANDLE_SESSION_TIMEOUT);
                    } else if (v_code == 30004 || v_code == 25026) {
                        HandlerHelper.getInstance().sendMessage(true, 0, HANDLE_OTHER_LOGIN);
                    } else if (v_code == 0) {
                        // Only code 0 counts as success, carrying the "data" array and "total".
                        HandlerHelper.getInstance().sendMessage(true, 0, HANDLE_NET_OK,
                                new NetData(mUrl, v_netData.optJSONArray("data"), v_total, null, null));
                    } else if (v_code == 30011) {
                        HandlerHelper.getInstance().sendMessage(true, 0, HANDLE_NO_LOGIN);
                    } else {
                        // Any other code fails with the server's "msg" and its "code" as text, for
                        // example "500".
                        HandlerHelper.getInstance().sendMessage(true, 0, HANDLE_NET_FAIL,
                                new NetData(mUrl, null, 0, msg, v_netData.optString("code")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while reading the reply is reported as a failure with code "-1"
                // and a fixed retry message.
                HandlerHelper.getInstance().sendMessage(true, 0, HANDLE_NET_FAIL,
                        new NetData(mUrl, null, 0, "网络连接失败，请稍后重试！", "-1"));
            }
        }
    }
}
