/*
 * Builds a LinearLayout that inflates the ccbweb layout, a header bar above a WebView, sets it up
 * from a JSONObject and starts loading the page in the constructor. The JSON keys "show",
 * "showHeader", "headerConf" and "url" drive visibility, the header and the page. Each
 * construction writes its webId into the shared GlobalDataHelper as the current web view tag and
 * maps "webviewID"+webId to its parent id, and onClick reads these back. Header clicks become
 * HandlerHelper messages: the left button either asks to close (when the stored left action is
 * "close") or reports a left click, and the right button reports a right click.
 */
package com.symetor.ecpmobile.ecp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.web.MobileWebViewClient;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilebase.bridge.ClientBridge;
import com.symetor.ecpmobilebase.bridge.MobileWebBridge;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.CommHelper;
import com.symetor.ecpmobilecore.views.AsyncImageLoader;

/**
 * h5子页面WEB容器
 *
 */
public class CCBWebView extends LinearLayout implements View.OnClickListener,
        View.OnLongClickListener {
    /**
     * Passed on to MobileWebViewClient and MobileWebBridge when the WebView is set up.
     */
    private Activity context;
    private JSONObject webViewData;
    private RelativeLayout parentView;
    private String webId;
    private String parentId;
    private WebView webview;
    private RelativeLayout headerBar;
    private ImageView headerBar_leftpic;
    private TextView headerBar_lefttext;
    private TextView headerBar_headertext;
    private ImageView headerBar_rightpic;
    private TextView headerBar_righttext;

    @SuppressWarnings("ResourceType")
    @SuppressLint("NewApi")
    public CCBWebView(Activity context, JSONObject webViewData, final String webId, String parentId,
                      RelativeLayout parentView) {
        super(context);
        this.context = context;
        this.webViewData = webViewData;
        this.webId = webId;
        this.parentId = parentId;
        // Whichever web view was constructed last owns this key; onClick compares it with webId to
        // decide isTop, so a later CCBWebView or CCBWebView2 makes this one non-top.
        GlobalDataHelper.getInstance().put("pcurrentwebviewTag", webId);
        // Stored per webId so onClick can look the parent id up again from the global map.
        GlobalDataHelper.getInstance().put("webviewID" + webId, parentId);
        // Inflating with this as root attaches the layout's children here, so every findViewById
        // below must come after it.
        LayoutInflater.from(context).inflate(R.layout.ccbweb, this);
        webview = (WebView) findViewById(R.id.webview);
        headerBar = (RelativeLayout) findViewById(R.id.headerBar);
        headerBar_leftpic = (ImageView) findViewById(R.id.headerBar_leftpic);
        headerBar_lefttext = (TextView) findViewById(R.id.headerBar_lefttext);
        headerBar_leftpic.setOnClickListener(this);
        headerBar_lefttext.setOnClickListener(this);
        headerBar_headertext = (TextView) findViewById(R.id.headerBar_headertext);
        headerBar_rightpic = (ImageView) findViewById(R.id.headerBar_rightpic);
        headerBar_righttext = (TextView) findViewById(R.id.headerBar_righttext);
        headerBar_rightpic.setOnClickListener(this);
        headerBar_righttext.setOnClickListener(this);

        // A missing "show" means visible; INVISIBLE rather than GONE keeps the view's space in the
        // layout.
        boolean show = webViewData.optBoolean("show", true);
        if (!show) {
            this.setVisibility(INVISIBLE);
        }
        // The header stays hidden unless "showHeader" is explicitly true.
        boolean showHeader = webViewData.optBoolean("showHeader", false);
        if (showHeader) {
            headerBar.setVisibility(View.VISIBLE);
        } else {
            headerBar.setVisibility(View.GONE);
        }
        // Without "headerConf" the title, the left button and app_left_action are left untouched;
        // app_left_action is a single global key, so the last view built with a headerConf decides
        // what every left button does in onClick.
        JSONObject headerConf = webViewData.optJSONObject("headerConf");
        if (headerConf != null) {
            String title = headerConf.optString("title");
            setHeaderTitle(title);
            String leftPic = null;
            String leftText = headerConf.optString("leftText");
            // 保存leftaction
            GlobalDataHelper.getInstance().put( "app_left_action", headerConf.optString("leftActionType","default"));
            setHeaderLeftButton(leftPic, leftText);
        }
        webview.setTag(webId);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Settings and clients are installed before loadUrl so the first page load already goes
        // through MobileWebViewClient and the JavaScript bridge.
        setWebViewSettting(webview, webViewData);
        webview.loadUrl(webViewData.optString("url"));
    }

    public WebView getWebview() {
        return webview;
    }

    public String getWebId() {
        return webId;
    }

    public String getParentWebId() {
        return parentId;
    }

    @SuppressLint("NewApi")
    private void setWebViewSettting(WebView webView, JSONObject webviewParams) {
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAppCacheEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setSupportMultipleWindows(true);
        setting.setGeolocationEnabled(true);
        setting.setSavePassword(true);
        setting.setSaveFormData(false);
        setting.setDatabaseEnabled(true);
        setting.setAllowContentAccess(true);
        setting.setAllowFileAccess(true);
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Mixed-content mode and per-WebView third-party cookie control exist only from Lollipop
        // (API 21), so older devices keep their defaults for both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
                    true);
        }
        webView.setWebViewClient(new MobileWebViewClient(
                webviewParams, context));
        webView.setWebChromeClient(new MobileWebBridge(context, webView));
        webView.addJavascriptInterface(new ClientBridge(webView), "client");
    }

    public void destoryWebView() {
    }

    /**
     * requestLayout makes the parent measure again, since switching the header between GONE and
     * VISIBLE changes the height left for the WebView.
     */
    public void setHeaderVisiable(boolean show) {
        if (show) {
            headerBar.setVisibility(View.VISIBLE);
        } else {
            headerBar.setVisibility(View.GONE);
        }
        requestLayout();
    }

    /**
     * INVISIBLE counts as not shown here; only VISIBLE returns true.
     */
    public boolean isHeaderShow() {
        return headerBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Null clears the title rather than leaving the previous text in place.
     */
    public void setHeaderTitle(String title) {
        if (title != null) {
            headerBar_headertext.setText(title);
        } else {
            headerBar_headertext.setText("");
        }

    }

    /**
     * Always shows the left icon and the title. The back_white icon is set only when
     * CommHelper.checkNull(leftPic) holds, and otherwise the current icon stays. A leftText that
     * passes the same check clears the left text.
     */
    public void setHeaderLeftButton(String leftPic, String leftText) {
        headerBar_leftpic.setVisibility(View.VISIBLE);
        headerBar_headertext.setVisibility(View.VISIBLE);
        if (CommHelper.checkNull(leftPic)) {
            headerBar_leftpic.setImageResource(R.drawable.back_white);
        }
        if (CommHelper.checkNull(leftText)) {
            headerBar_lefttext.setText("");
        } else {
            headerBar_lefttext.setText(leftText);
        }
    }

    //隐藏后退按钮
    public void hideHeaderLeftBtn() {
        // Also hides the title, the reverse of setHeaderLeftButton, which shows both.
        headerBar_leftpic.setVisibility(View.GONE);
        headerBar_headertext.setVisibility(View.GONE);
    }

    public void setRightButton(String rightPic, String rightText) {
        if (CommHelper.checkNull(rightText)) {
            if (CommHelper.checkNull(rightPic)) {
                headerBar_rightpic.setVisibility(View.GONE);
                headerBar_righttext.setVisibility(View.GONE);
            } else {
                headerBar_rightpic.setVisibility(View.VISIBLE);
                if (rightPic.startsWith("http://")
                        || rightPic.startsWith("https://")) {
                    AsyncImageLoader.getInstance().loadWithView(rightPic, headerBar_rightpic);
                } else {
                    if ("menu_collect".equals(rightPic)) {
                        headerBar_rightpic.setImageResource(R.drawable.menu_collect);
                    } else if ("menu_find".equals(rightPic)) {
                        headerBar_rightpic.setImageResource(R.drawable.menu_find);
                    } else if ("menu_share".equals(rightPic)) {
                        headerBar_rightpic.setImageResource(R.drawable.menu_share);
                    } else if ("menu_shoppingstore".equals(rightPic)) {
                        headerBar_rightpic.setImageResource(R.drawable.menu_shoppingstore);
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.headerBar_leftpic || id == R.id.headerBar_lefttext) {
            // This is the global action saved by the most recent constructor that had a
            // headerConf, where a missing "leftActionType" was saved as "default".
            String action = GlobalDataHelper.getInstance().getString("app_left_action");
            if ("close".equals(action)) {
                // 设置事件来源
                JSONObject messagedata = new JSONObject();
                // The parent id comes from the global map filled in the constructor; creatorID is
                // added only when it passes the null check.
                String parentId = GlobalDataHelper.getInstance().getString("webviewID" + webId);
                if (!CommHelper.checkNull(parentId)) {
                    messagedata.put("creatorID", parentId);
                }
                messagedata.put("fromID", webId);
                messagedata.put("targetID", "0");
                JSONObject dd = new JSONObject();
                // True only if no other web view has been constructed since this one, because each
                // constructor overwrites the tag.
                if (GlobalDataHelper.getInstance().getString("pcurrentwebviewTag")
                        .equals(webId)) {
                    dd.put("isTop", true);
                } else {
                    dd.put("isTop", false);
                }
                messagedata.put("data", dd);

                // The close request carries the JSON in the third string slot, for example webId
                // "5" with parent "3" gives
                // {"creatorID":"3","fromID":"5","targetID":"0","data":{"isTop":true}}.
                HandlerHelper.getInstance().sendMessage(true, 0, -2348, 0, 0, new String[]{"sys_ask_close", "1", messagedata.toString(), ""});
            } else {
                // webId must be a decimal integer string here, or Integer.parseInt throws
                // NumberFormatException; the parsed value is sent as both integer arguments.
                int meId = Integer.parseInt(webId);
                HandlerHelper.getInstance().sendMessage(true, 0, -2348, meId,
                        meId, new String[]{"_header_left_btn_clicked_", "1", "", ""});
            }
        } else if (id == R.id.headerBar_rightpic || id == R.id.headerBar_righttext) {
            // Same rule as the left button: a non-numeric webId makes parseInt throw.
            int meId = Integer.parseInt(webId);
            HandlerHelper.getInstance().sendMessage(true, 0, -2348, meId,
                    meId, new String[]{"_header_right_btn_clicked_", "1", "", ""});
        }

    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
