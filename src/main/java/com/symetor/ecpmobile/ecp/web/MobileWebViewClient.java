/*
 * WebView client that serves cached copies of static http and file resources and sends one
 * authentication URL to a native screen. It also keeps the session cookie and reports each
 * finished page to the app through HandlerHelper messages. If creatorID is 0 or more,
 * onPageFinished sends a load-success JSON to the bridge for that id; otherwise it sends general
 * status messages. loadFail is cleared in onPageStarted, set by load or SSL errors, and read in
 * onPageFinished.
 */
package com.symetor.ecpmobile.ecp.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symetor.ecpmobile.ecp.utils.CCBUrlCache;
import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.IntentHelper;

@SuppressWarnings("all")
public class MobileWebViewClient extends WebViewClient {
    private JSONObject webParams;
    private Context c;
    private String eventId = "";
    private int creatorId = -1;
    private String lastCookie = "";
    private String lastUrl = "";
    private boolean loadFail;

    public MobileWebViewClient(JSONObject json, Context c) {
        this.c = c;
        if (json == null) {
            webParams = new JSONObject();
        } else {
            webParams = json;
        }
        eventId = webParams.optString("eventID");
        creatorId = webParams.optInt("creatorID", -1);

    }

    public String getLastCookie() {
        final CookieManager cookieManager = CookieManager.getInstance();
        // Reads the cookies for the last URL seen by shouldInterceptRequest. Only a cookie string
        // that contains the remember-me marker is saved under sys_cookie and cached. Otherwise the
        // method returns the cached lastCookie or, if that is empty, the saved one.
        String tmp = cookieManager.getCookie(lastUrl);
        if (null != tmp && tmp.indexOf("SPRING_SECURITY_REMEMBER_ME_COOKIE") >= 0) {
            SharedPreferencesHelper.getInstance().put("sys_cookie", tmp);
            lastCookie = tmp;
        } else {
            if (TextUtils.isEmpty(lastCookie)) {
                tmp = SharedPreferencesHelper.getInstance().getString("sys_cookie", "");
            } else {
                tmp = lastCookie;
            }
        }

        return tmp;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }


    /**
     * 判断资源是否缓存优化
     */
    public boolean cacheable(String surl) {

        boolean flag = false;
        String[] suffix = new String[]{".html", ".css", ".js", ".png", ".jpg", ".jpeg", ".ico", ".gif", ".doc", ".bmp", ".svg", ".txt", ".woff", ".ttf", ".eot", ".zip"};

        // Only plain http URLs that end in one of these suffixes qualify; https never does, and
        // neither does a trailing query such as a.css?v=2.
        if (surl.startsWith("http://")) {
            for (String s : suffix) {
                if (surl.endsWith(s)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        lastUrl = url;
        WebResourceResponse wr = null;
        if (url.startsWith("shell"))
            url = url.substring(5);
        if (url.startsWith("http://") && cacheable(url)) {
            // A URL with a query string is never served from the cache; returning null lets
            // WebView fetch it.
            if (url.contains("?")) return null;
            wr = CCBUrlCache.getInstance().getStreamByUrlText(url);
        }

        if (url.startsWith("file://")) {
            if (url.contains("?")) return null;
            wr = CCBUrlCache.getInstance().getStreamByFile(url);
        }

        if (wr != null) {
            return wr;
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = "";
        // On API 21 and later the request's own URL is used; earlier, the page's current URL is
        // used. The string overload then does the work.
        if (Build.VERSION.SDK_INT >= 21) {
            url = request.getUrl().toString();
        } else url = view.getUrl();
        return shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The authentication URL is never loaded and opens a native screen through IntentHelper
        // instead. Every other URL loads in this same view, and returning true tells WebView that
        // the client handled it.
        if (url.startsWith("http://authenticationforlogin")) {
            IntentHelper.startIntent2Activity(c,"appccbecpmobileocc_authorIDCardInput");

        } else {
            view.loadUrl(url);
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view,
                                            WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (request.getUrl().toString().startsWith("http://authenticationforlogin")) {
                IntentHelper.startIntent2Activity(c,"appccbecpmobileocc_authorIDCardInput");
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // In a view tagged "0", the page body is emptied before loading stops; loadFail then makes
        // the next onPageFinished report a failure.
        if (view.getTag().equals("0")) {
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
        }
        view.stopLoading();
        loadFail = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        GlobalDataHelper.getInstance().put("lastFinishedUrl", url);
        // Cookie saved from any URL containing "login"; getLastCookie falls back on it when no
        // remember-me cookie is found.
        if (url.contains("login")) {
            CookieManager cookieManager = CookieManager.getInstance();
            lastCookie = cookieManager.getCookie(url);
        }

        HandlerHelper.getInstance().sendMessage(true, 0, 101);
        // A URL ending in "404" sends only message 135 and skips both the creator report and the
        // status report.
        if (url.endsWith("404")) {
            HandlerHelper.getInstance().sendMessage(true, 0, 135);
        } else {
            if (creatorId >= 0) {
                JSONObject json = new JSONObject();
                if (loadFail) {
                    json.put("loadSuccess", false);
                } else {
                    json.put("loadSuccess", true);
                }
                HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, creatorId, creatorId, new String[]{eventId, "1", json.toString(), ""});
            } else {
                // The flag is cleared after the report, so message 111 goes out once per failed
                // load; message 119 follows 2000 ms later either way.
                if (loadFail) {
                    loadFail = false;
                    HandlerHelper.getInstance().sendMessage(true, 0, 111);
                }
                HandlerHelper.getInstance().sendMessage(true, 2000, 119, 0, 0);
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // The default implementation cancels the load on certificate errors
        super.onReceivedSslError(view, handler, error);
        loadFail = true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Reset for each new page, so an earlier error does not mark this load as failed.
        loadFail = false;
        if (creatorId == -1) {
        }
    }


}
