/*
 * Hosts one web page in a WebView and gives it a native header bar, a loading dialog, and camera,
 * album, file and contact results. The page comes from the url in the webData bundle when type is
 * 0, or from an HTML string for any other type. Page and bridge code drive the activity by posting
 * HandlerHelper messages whose what code picks a case in handleMessage. The activity answers the
 * page through MobileWebBridge.callJS, often relayed as H_bridge_callJS4Params messages that carry
 * a four-string array. Shared state lives in GlobalDataHelper (the inweb flag, the left action,
 * pending camera and contact requests) and in a sys_cookie preference that onPause writes and init
 * reads back.
 */
package com.symetor.ecpmobile.ecp.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.ecpmobile.ecp.utils.DialogUtil;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.view.LoadingDialog2;
import com.symetor.ecpmobile.ecp.view.LoadingLayout;
import com.symetor.ecpmobile.ecp.web.MobileWebViewClient;
import com.symetor.ecpmobile.ecp.window.GridLockWindow;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilebase.JSDebugUtil;
import com.symetor.ecpmobilebase.bridge.CMDbarcodeScan;
import com.symetor.ecpmobilebase.bridge.ClientBridge;
import com.symetor.ecpmobilebase.bridge.MobileWebBridge;
import com.symetor.ecpmobilecore.BaseActivity;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.annotation.BundleType;
import com.symetor.ecpmobilecore.annotation.HABundle;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HAInstanceState;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.log.DefalutLogger;
import com.symetor.ecpmobilecore.util.BitmapHelper;
import com.symetor.ecpmobilecore.util.CommHelper;
import com.symetor.ecpmobilecore.util.FileHelper;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.symetor.ecpmobilecore.util.TimeHelper;
import com.symetor.ecpmobilecore.views.AsyncImageLoader;
import com.symetor.js.CcbAndroidJsInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Views are bound by the HALayout, HAFindView and HASetListener annotations, and init uses them
 * without null checks, so they must already be set when init runs.
 */
@HALayout(layout = R.layout.activity_web)
public class WebActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    @HAFindView(Id = R.id.headerBar)
    private RelativeLayout headerBar;
    @HAFindView(Id = R.id.headerBar_headertext)
    private TextView headerBar_headertext;
    @HAFindView(Id = R.id.headerBar_lefttext)
    private TextView headerBar_lefttext;
    @HAFindView(Id = R.id.headerBar_leftpic)
    private ImageView headerBar_leftpic;
    /**
     * The whole left header area: a click goes through the back logic in onClick, and a long press
     * (wired in init) closes the activity at once.
     */
    @HASetListener(Id = R.id.left)
    private View left;
    @HASetListener(Id = R.id.headerBar_righttext)
    private TextView headerBar_righttext;
    @HASetListener(Id = R.id.headerBar_rightpic)
    private ImageView headerBar_rightpic;

    @HAFindView(Id = R.id.container)
    private RelativeLayout container;

    @HAFindView(Id = R.id.webview)
    private WebView webView;

    private static final String TAG = "WebActivity";
    /**
     * Comes from the intent bundle and is kept across instance-state restores; it supplies url,
     * showHeader and headerConf, and is also handed to MobileWebViewClient.
     */
    @HABundle(name = "webData", type = BundleType.JSONOBJECT)
    @HAInstanceState(name = "webData", type = BundleType.JSONOBJECT)
    private JSONObject webData = new JSONObject();

    /**
     * 0 loads url from webData and any other value renders htmlData. onBackPressed tests for 0
     * while onClick tests for 1, so a value such as 2 closes on the system back key but takes the
     * url-mode path on a header click.
     */
    @HABundle(name = "type", type = BundleType.INT)
    private int type = 0;

    @HABundle(name = "html")
    private String htmlData = "";

    /**
     * Kept as a field so onPause can read the last cookie it recorded.
     */
    private MobileWebViewClient webViewClient;


    @Override
    protected void init() {
        // Registered with GlobalDataHelper here and removed in onDestroy; the inweb flag set on
        // the next line is cleared in both finish and onDestroy.
        GlobalDataHelper.getInstance().addAty(this);
        GlobalDataHelper.getInstance().put("inweb", "1");
        CommHelper.setWindowStatusBarColor(this, getResources().getColor(R.color.color_FCA609));

        left.setOnLongClickListener(this);

        // Maps icon names a page may send as iconID to bundled drawables; "menu_scan" maps to the
        // home_scan drawable. The map is empty until this runs, so any setRightButton call made
        // earlier finds no embedded icon.
        embed_right_icon.put("menu_collect", R.drawable.menu_collect);
        embed_right_icon.put("menu_find", R.drawable.menu_find);
        embed_right_icon.put("menu_share", R.drawable.menu_share);
        embed_right_icon.put("menu_shoppingstore", R.drawable.menu_shoppingstore);
        embed_right_icon.put("menu_news", R.drawable.menu_news);
        embed_right_icon.put("menu_refresh", R.drawable.menu_refresh);
        embed_right_icon.put("menu_setting", R.drawable.menu_setting);

        embed_right_icon.put("menu_scan", R.drawable.home_scan);

        // The chrome client is kept as bridge: every callJS reply in this class goes through it,
        // and onDestroy removes it as a HandlerHelper listener.
        webView.setWebViewClient(webViewClient = new MobileWebViewClient(webData, this));
        webView.setWebChromeClient(bridge = new MobileWebBridge(this, webView));
        // Page scripts reach these objects under the names "client" and "CcbAndroidJsInterface".
        webView.addJavascriptInterface(new ClientBridge(webView), "client");
        webView.addJavascriptInterface(new CcbAndroidJsInterface(this, webView, container, null), "CcbAndroidJsInterface");
        webView.setOnLongClickListener(this);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Read before the cookie restore and the load, both of which use it; onClick later
        // compares the current page with it to choose between goBack and closing.
        url = webData.optString("url");
        WebSettings setting = webView.getSettings();

        // On API 21 and above, https pages may not load http subresources, and this WebView
        // accepts third-party cookies.
        if (Build.VERSION.SDK_INT >= 21) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        setting.setUserAgentString(OkHttpHelper.getUserAgentStr());

        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setSupportMultipleWindows(true);
        setting.setGeolocationEnabled(true);
        setting.setSavePassword(false);

        setting.setSaveFormData(false);

        setting.setDatabaseEnabled(true);

        setting.setAllowFileAccess(true);
        setting.setAllowUniversalAccessFromFileURLs(false);
        setting.setAllowFileAccessFromFileURLs(false);

        // restore the cookies saved in onPause for the page's domain
        String cook = SharedPreferencesHelper.getInstance().getString("sys_cookie", "");
        if (!TextUtils.isEmpty(cook)) {
            // Each ";"-separated piece becomes its own cookie on the host part of url; for
            // example, "a=1; b=2" sets "a=1" and " b=2" with the leading space kept.
            String[] cookieArray = cook.split(";");
            for (int i = 0; i < cookieArray.length; i++) {
                CookieManager.getInstance().setCookie(getDomain(url), cookieArray[i]);
            }
        }
        // The header stays hidden unless showHeader is explicitly true.
        boolean showHeader = webData.optBoolean("showHeader", false);
        if (showHeader) {
            headerBar.setVisibility(View.VISIBLE);
        } else {
            headerBar.setVisibility(View.GONE);
        }
        JSONObject headerConf = webData.optJSONObject("headerConf");
        if (headerConf != null) {
            String title = headerConf.optString("title");
            setHeaderTitle(title);
            String leftText = headerConf.optString("leftText");
            // Stored globally as app_left_action, with "default" when absent; onClick checks it
            // for "close" on every left-button click.
            GlobalDataHelper.getInstance().put("app_left_action", headerConf.optString("leftActionType", "default"));
            setHeaderLeftButton(null, leftText);
        }

        webView.setTag("0");
        JSDebugUtil.getInstance().init(this, (ViewGroup) container.getParent(), container);
        // In url mode the page is fetched. Otherwise htmlData is rendered with a null base URL, so
        // relative links in it have no origin to resolve against.
        if (type == 0) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        }
        DefalutLogger.getInstance().OnInfo("webView Request" + url);
        // Posts message 100 after a 15 ms delay (the second argument is the delay, as
        // showLoading's 30000 for 30 seconds shows). handleMessage turns it into showLoading, so
        // the dialog appears as loading starts.
        JSONObject json = new JSONObject();
        json.put("timeout", 15);
        json.put("style", 1);
        json.put("text", "");
        HandlerHelper.getInstance().sendMessage(true, 15, 100, json);
    }

    /**
     * A null title clears the header text instead of showing "null".
     */
    public void setHeaderTitle(String title) {
        if (title != null) {
            headerBar_headertext.setText(title);
        } else {
            headerBar_headertext.setText("");
        }

    }

    public void setHeaderVisiable(boolean visiable) {
        if (visiable) {
            headerBar.setVisibility(View.VISIBLE);
        } else {
            headerBar.setVisibility(View.GONE);
        }
    }

    public void setHeaderLeftVisiable(boolean visiable) {
        if (visiable) {
            left.setVisibility(View.VISIBLE);
        } else {
            left.setVisibility(View.GONE);
        }
    }

    public boolean isHeaderShow() {
        return headerBar.getVisibility() == View.VISIBLE;
    }

    /**
     * leftPic is only tested with CommHelper.checkNull; when that is true the icon is reset to the
     * white back arrow, and no other picture is set here. leftText is cleared in the same way,
     * otherwise shown as given.
     */
    public void setHeaderLeftButton(String leftPic, String leftText) {
        if (CommHelper.checkNull(leftPic)) {
            headerBar_leftpic.setImageResource(R.drawable.back_white);
        }
        if (CommHelper.checkNull(leftText)) {
            headerBar_lefttext.setText("");
        } else {
            headerBar_lefttext.setText(leftText);
        }

    }

    /**
     * Filled in init.
     */
    private Map<String, Integer> embed_right_icon = new HashMap<String, Integer>();

    public void setRightButton(String rightPic, String rightText) {
        if (CommHelper.checkNull(rightText)) {
            if (CommHelper.checkNull(rightPic)) {
                headerBar_rightpic.setVisibility(View.GONE);
                headerBar_righttext.setVisibility(View.GONE);
            } else {
                headerBar_rightpic.setVisibility(View.VISIBLE);
                if (rightPic.startsWith("http://") || rightPic.startsWith("https://")) {
                    AsyncImageLoader.getInstance().loadWithView(rightPic, headerBar_rightpic);
                } else {
                    if (embed_right_icon.containsKey(rightPic)) {
                        headerBar_rightpic.setImageResource(embed_right_icon.get(rightPic));
                    }
                }
                headerBar_righttext.setVisibility(View.GONE);
            }
        } else {
            headerBar_rightpic.setVisibility(View.GONE);
            headerBar_righttext.setText(rightText);
            headerBar_righttext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null object leaves the header unchanged. For type "icon", iconUrl is preferred and iconID
     * is the fallback. "text" shows the text, and any other type hides both views.
     */
    private void setRightButton(JSONObject rightButton) {
        if (rightButton != null) {
            String type = rightButton.optString("type");
            if ("text".equals(type)) {
                String rightText = rightButton.optString("text");
                setRightButton(null, rightText);
            } else if ("icon".equals(type)) {
                String r = rightButton.optString("iconUrl");
                if (CommHelper.checkNull(r)) {
                    r = rightButton.optString("iconID");
                }
                setRightButton(r, null);
            } else {
                setRightButton(null, null);
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Cleared here as well as in finish, so the flag also goes away when the activity is
        // destroyed without finish being called.
        GlobalDataHelper.getInstance().clear("inweb");
        if (webView != null) {
            webView.destroy();
        }

        HandlerHelper.getInstance().removeHandleListener(bridge);
        GlobalDataHelper.getInstance().removeAty(this);
        super.onDestroy();
    }

    private MobileWebBridge bridge;

    @Override
    protected void onPause() {
        // Only url mode saves cookies; init on the next launch splits this value and applies it to
        // the page's host.
        if (type == 0) {
            SharedPreferencesHelper.getInstance().put("sys_cookie", webViewClient.getLastCookie());
        }
        if (webView != null) {
            webView.onPause();
        }
        // Paired with onResume, so the activity is a HandlerHelper listener only between onResume
        // and onPause.
        HandlerHelper.getInstance().removeHandleListener(this);
        super.onPause();
    }

    @Override
    public void finish() {
        GlobalDataHelper.getInstance().clear("inweb");
        super.finish();
    }

    @Override
    protected void onResume() {
        HandlerHelper.getInstance().addHandleListener(this);
        if (webView != null) {
            webView.onResume();
        }
        // Every resume drops the loading dialog, including one left over from before a pause.
        dismissLoading();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // In url mode the back key does not navigate natively. It asks the page to run its
        // "_header_left_btn_clicked_" handler (success flag "1", empty payloads) through
        // calljs4params, and the page decides what happens. HTML mode simply closes.
        if (type == 0) {
            HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_callJS4Params, 0, 0,
                    new String[]{"_header_left_btn_clicked_", "1", "", ""});
        } else {
            finish();
        }
    }

    private String url;

    private String getDomain(String url) {
        url = url.replace("http://", "").replace("https://", "");
        if (url.contains("/")) {
            return url.substring(0, url.indexOf('/'));
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Trace for a url-mode click: a "close" left action asks the page to close the WebView.
        // Otherwise the lastFinishedUrl check below chooses between native history and the page's
        // own handler. In HTML mode (type 1) the activity just finishes.
        if (id == R.id.left) {
            if (type == 1) {
                finish();
            } else {
                if("close".equals(GlobalDataHelper.getInstance().getString("app_left_action"))){
                    JSONObject param = new JSONObject();
                    param.put("creatorID", 0);
                    param.put("isTop", true);
                    // Sends "_sys_webview_close_" with creatorID 0 and isTop true as the JSON
                    // payload, so the page performs the close.
                    HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_callJS4Params, 0, 0,
                            new String[]{"_sys_webview_close_", "1", param.toString(), ""});
                } else {
                    // When lastFinishedUrl is missing or lies under the fixed home path, the page
                    // handles the click; otherwise native WebView history is used.
                    if (GlobalDataHelper.getInstance().get("lastFinishedUrl") != null && !GlobalDataHelper.getInstance().get("lastFinishedUrl").contains("https://mhealth.ccbpension.com/home/")) {
                        if (webView.canGoBack()) {
                            String url = webView.getUrl();
                            // Back at the starting url, the activity closes. super.onBackPressed
                            // is used because this class's onBackPressed would send the event to
                            // the page again instead of closing.
                            if (TextUtils.equals(url, this.url)) {
                                super.onBackPressed();
                            } else {
                                webView.goBack();
                            }
                        } else {
                            super.onBackPressed();
                        }
                    } else {
                        HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_callJS4Params, 0, 0,
                                new String[]{"_header_left_btn_clicked_", "1", "", ""});
                    }
                }
            }
        } else if (id == R.id.headerBar_rightpic || id == R.id.headerBar_righttext) {
            // Right icon and right text share one handler: both forward
            // "_header_right_btn_clicked_" to the page.
            HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_callJS4Params, 0, 0,
                    new String[]{"_header_right_btn_clicked_", "1", "", ""});
            DefalutLogger.getInstance().OnInfo("right");

        }
    }

    /**
     * Always returns 0.
     */
    public int dismissLoading() {
        LoadingDialog2.getInstance(this).dismiss();
        return 0;
    }

    /**
     * Always returns 1 after showing.
     */
    public int showLoading() {
        LoadingDialog2.getInstance(this).show();

        int count = 0;
        // dismiss the loading dialog automatically after 30 seconds
        HandlerHelper.getInstance().removeMessageWhat(true, 101);
        HandlerHelper.getInstance().sendMessage(true, 30000, 101);
        count = 1;

        return count;
    }

    /**
     * Uses the first LoadingLayout child of container and returns 0 when there is none.
     */
    public int getLoadingViewCount() {
        LoadingLayout loading = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v instanceof LoadingLayout) {
                loading = (LoadingLayout) v;
                break;
            }
        }
        return (loading != null) ? loading.getCount() : 0;
    }

    public void setLoadingCount(int count) {
        LoadingLayout loading = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v instanceof LoadingLayout) {
                loading = (LoadingLayout) v;
                break;
            }
        }
        // Negative counts are clamped to 0, and the call does nothing when container holds no
        // LoadingLayout.
        if (count < 0) {
            count = 0;
        }
        if (loading != null) {
            loading.setCount(count);
        }
    }

    /**
     * Expects exactly four strings: event name, success flag ("1" means true, anything else
     * false), then two payloads. A null message, a null array or any other length is ignored.
     */
    private void calljs4params(Message msg) {
        if (msg != null) {
            String[] p = (String[]) msg.obj;
            if (p != null && p.length == 4) {
                if ("1".equals(p[1])) {
                    bridge.callJS(p[0], true, p[2], p[3]);
                } else {
                    bridge.callJS(p[0], false, p[2], p[3]);

                }
            }
        }

    }

    @Override
    public void handleMessage(Message msg, boolean isMainThread) {
        // Dispatches every HandlerHelper message addressed to this activity while it is a
        // listener; unknown codes fall through to default and are dropped.
        switch (msg.what) {
            case IConfig.H_bridge_callJS4Params:
                calljs4params(msg);
                break;
            case 100:
                showLoading();
                break;
            case 101:
                dismissLoading();
                break;
            // The dialog's negative button finishes the activity, and any other button reloads the
            // page.
            case 111:
                DialogUtil.getInstance(this).showConfirmOrCancel(this, "提示", "网络连接失败！", "退出", "重试",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    finish();
                                } else {
                                    webView.reload();
                                }
                            }
                        });
                break;
            // Codes 125 to 130 let the page drive the header: 125 sets the title, 127 and 128 show
            // and hide the bar, 129 sets the left text, and 130 configures the right button from a
            // JSONObject.
            case 125:
                if (msg != null && msg.obj != null) {
                    JSONObject obj = (JSONObject) msg.obj;
                    String text = obj.optString("text");
                    setHeaderTitle(text);
                }
                break;
            case 127:
                headerBar.setVisibility(View.VISIBLE);
                break;
            case 128:
                headerBar.setVisibility(View.GONE);
                break;
            case 129:
                if (msg != null && msg.obj != null) {
                    JSONObject obj = (JSONObject) msg.obj;
                    String text = obj.optString("text");
                    setHeaderLeftButton(null, text);
                }
                break;
            case 130:
                if (msg != null) {
                    setRightButton((JSONObject) msg.obj);
                }
                break;
            case 131:
                finish();
                break;
            case 135:
                // Shows the page-not-found string, then closes.
                Toast.makeText(this, getResources().getString(R.string.page_not_found), Toast.LENGTH_LONG).show();
                finish();
                break;
            // msg.obj must be a JSONObject here. The window covers the whole screen over the
            // WebView, and only 109 passes true as the second constructor argument.
            case 108:
            case 109:
                JSONObject lock = (JSONObject) msg.obj;
                GridLockWindow lockWindow = new GridLockWindow(this, msg.what == 109, lock.optString("userIconId"), lock.optString("userIconUrl"),
                        lock.optString("userName"), lock.optString("eventId"), lock.optInt("webId"));
                lockWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                lockWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                lockWindow.showAtLocation(webView, Gravity.CENTER, 0, 0);
                break;
            case 136:
                // Starts the activity whose class name is in "class", passes "params" as the
                // "data" string extra, then finishes this one. A missing key or unknown class
                // lands in the catch, and this activity stays open.
                try {
                    JSONObject param = (JSONObject) msg.obj;
                    String classstr = param.getString("class");
                    Class<?> activityClass = Class.forName(classstr);
                    Bundle bundle = new Bundle();
                    String params = param.getString("params");
                    bundle.putString("data", params);
                    IntentHelper.startIntent2Activity(this, activityClass, bundle);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Barcode results are consumed first; only when that parse returns false are the request
        // codes below checked.
        if (CMDbarcodeScan.parseActivityResult(requestCode, resultCode, data, this)) {
        } else {
            if (requestCode == 123088) {//app file chooser
                Uri fileUri = null;
                // A cancelled or empty choice reaches the bridge as a null Uri.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    fileUri = data.getData();
                }
                if (bridge != null) {
                    bridge.onChooseFileResult(fileUri);
                }
            } else if (requestCode == IConfig.REQUEST_CODE_SHUIIYIN_CAMERRA) {
                // The pending request saved under p_cameraObj supplies the path, messages and
                // eventId; with no request stored, the page gets no reply.
                JSONObject param = GlobalDataHelper.getInstance().getJSONObject(IConfig.p_cameraObj);
                if (param != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        String path = param.optString("path");
                        // With no target path, the thumbnail Bitmap in the "data" extra is stamped
                        // with opaque white text at size 36. It is saved as a new timestamped JPEG
                        // under DCIM/Camera, and that new path is reported.
                        if (CommHelper.checkNull(path)) {
                            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                            bitmap = BitmapHelper.addText(bitmap, param.optString("msg1"), param.optString("msg2"), 0xffffffff, 36f);
                            path = (Environment.getExternalStorageDirectory().getAbsolutePath()) + File.separator + "DCIM" + File.separator + "Camera" + File.separator
                                    + TimeHelper.getCurrentStamp(7) + ".jpg";

                            BitmapHelper.savePic(bitmap, path, Bitmap.CompressFormat.JPEG);

                            bridge.callJS(param.optString("eventId"), true, path);
                        } else {
                            try {
                                DisplayMetrics dm = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(dm);

                                // Text size scales with density, with a floor of 70; for example,
                                // density 1.0 gives 48, raised to 70, and density 3.0 gives 144.
                                // The text is semi-transparent white, and the file at path is
                                // overwritten.
                                float rote = dm.density * 48;
                                if (rote < 70) {
                                    rote = 70;
                                }

                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                bitmap = BitmapHelper.addText(bitmap, param.optString("msg1"), param.optString("msg2"), 0x88ffffff, rote);
                                BitmapHelper.savePic(bitmap, path, Bitmap.CompressFormat.JPEG);
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                bridge.callJS(param.optString("eventId"), true, path);
                            } catch (Throwable tt) {
                                bridge.callJS(param.optString("eventId"), false, path);
                            }
                        }

                    } else {
                        bridge.callJS(param.optString("eventId"), false, "");
                    }
                }
            } else if (requestCode == IConfig.REQUEST_CODE_CAMERA) {
                JSONObject param = GlobalDataHelper.getInstance().getJSONObject(IConfig.p_cameraObj);
                if (param != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        // The photo is decoded, passed through clearBitmap and re-saved in place
                        // at JPEG quality 80. Errors are only printed, and success with the path
                        // is reported either way.
                        String path = param.optString("path");
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeFile(path);
                            if (bitmap != null) {
                                bitmap = BitmapHelper.clearBitmap(bitmap);
                                BitmapHelper.savePic(bitmap, path, Bitmap.CompressFormat.JPEG, 80);
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        } catch (Throwable tt) {
                            tt.printStackTrace();
                        }
                        bridge.callJS(param.optString("eventId"), true, path);
                    } else {
                        bridge.callJS(param.optString("eventId"), false, "");
                    }
                }
            } else if (requestCode == IConfig.REQUEST_CODE_PICTURE) {
                JSONObject param = GlobalDataHelper.getInstance().getJSONObject(IConfig.p_AlbumObj);

                // The page gets a JSON array string: one resolved path on success, "[]" on cancel.
                final String eventId = param.optString("eventId");
                JSONArray arr = new JSONArray();
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String imagePath = FileHelper.getPath(this, uri);

                    arr.put(imagePath);
                    bridge.callJS(eventId, true, arr.toString());
                } else {
                    bridge.callJS(eventId, false, arr.toString());
                }
            } else if (requestCode == 123087) {//chooseContact
                // The request is cleared before it is used, so each pick answers the page at most
                // once.
                JSONObject params = GlobalDataHelper.getInstance().getJSONObject("_chooseContact");
                GlobalDataHelper.getInstance().clear("_chooseContact");
                if (params != null) {
                    int webId = params.optInt("webId");
                    String eventId = params.optString("eventId");
                    if (resultCode == Activity.RESULT_OK) {
                        Uri contactData = data.getData();
                        if (contactData == null) {
                            // Replies go through the noteOne message with webId as both arg1 and
                            // arg2. Failure sends flag "0" with empty payloads; success sends the
                            // contact JSON in both payload slots.
                            HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params,
                                    webId, webId, new String[]{eventId, "0", "", ""});
                        } else {
                            JSONObject ret = getContactPhone(contactData);
                            HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params,
                                    webId, webId, new String[]{eventId, "1", ret.toString(), ret.toString()});
                        }
                    } else {
                        HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params,
                                webId, webId, new String[]{eventId, "0", "", ""});
                    }
                }
            }
        }
    }

    /**
     * Builds {"name": ..., "phone": [...]} from the first row of the picked contact. The phone
     * array stays empty when the contact has no numbers; otherwise every number for that contact
     * id is added, in cursor order.
     */
    private JSONObject getContactPhone(Uri contactData) {
        Cursor cursor = this.managedQuery(contactData, null, null, null, null);
        cursor.moveToFirst();
        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        String name = cursor.getString(nameColumn);
        JSONObject j = new JSONObject();
        j.put("name", name);

        com.symetor.ecpmobilecore.json.JSONArray dd = new com.symetor.ecpmobilecore.json.JSONArray();
        j.put("phone", dd);
        String phoneNumber = "";

        if (phoneNum > 0) {
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);

            Cursor phones = WebActivity.this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
            if (phones.moveToFirst()) {
                while (!phones.isAfterLast()) {
                    int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    phones.getInt(typeindex);
                    phoneNumber = phones.getString(index);
                    // Spaces are removed, so "12 34 56" is stored as "123456".
                    dd.put(phoneNumber.replaceAll(" ", ""));
                    phones.moveToNext();
                }
                if (phones != null && !phones.isClosed()) {
                    phones.close();
                }
            }

        }
        return j;
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.left) {
            finish();
        }
        return false;
    }

}
