/*
 * Renders an HTML string to an image. doWork loads the decoded markup into a separate WebView
 * shown in a full-screen popup. Once that page finishes loading, two delayed handler messages
 * drive the rest: after 3 seconds handleMessage calls screenShot, and after 5 seconds the popup is
 * dismissed. screenShot captures the page, scales it to fit the requested size, writes it to a
 * file and sends the path, relative to the app home directory, to the page's eventId callback. The
 * instance registers as a HandlerHelper listener when constructed and unregisters on dismissal or
 * finalization, so the fields set in doWork must still hold when both messages arrive.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.symetor.ecpmobile.ecpbase.R;
import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilebase.views.MyScrollerView;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

public class CMDhtmlToJpg extends BaseCMD implements HandlerHelper.HandlerListener, PopupWindow.OnDismissListener {

    /**
     * Callback id read from the request; screenShot reports its result to the page under this id.
     */
    private String eventId;
    /**
     * Popup holding the capture view; dismissing it also unregisters this listener through
     * onDismiss.
     */
    private PopupWindow popupWindow;
    private WebView mScreenWebView;
    /**
     * Requested image size in pixels, read from imgWidth and imgHeight.
     */
    private int imageWidth;
    private int imageHeight;

    public CMDhtmlToJpg(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
        // Registration lets the delayed messages sent from onPageFinished reach handleMessage.
        HandlerHelper.getInstance().addHandleListener(this);
    }

    @Override
    protected void finalize() throws Throwable {
        // Second unregistration point, reached when the object is collected.
        HandlerHelper.getInstance().removeHandleListener(this);
        super.finalize();
    }

    @Override
    public String doWork(JSONObject data) {
        imageWidth = data.optInt("imgWidth");
        imageHeight = data.optInt("imgHeight");
        eventId = data.optString("eventId");
        View screenParentView = LayoutInflater.from(mContext).inflate(R.layout.screen_shot_view, null);
        mScreenWebView = (WebView) screenParentView.findViewById(R.id.webview_screen_shot);
        WebSettings setting = mScreenWebView.getSettings();
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setSupportMultipleWindows(true);
        MyScrollerView myScrollerView = (MyScrollerView) mScreenWebView.getParent();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myScrollerView.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        layoutParams.width = imageWidth;
        // The width is taken as requested, but the height is capped at the screen height; a
        // 1080x4000 request on a 1920-pixel-tall screen gives a 1080x1920 viewport.
        layoutParams.height = imageHeight > height ? height : imageHeight;
        layoutParams.topMargin = 0;
        int width = dm.widthPixels;
        int bottom = mScreenWebView.getBottom();
        // Centers the viewport horizontally; a width of 720 on a 1080-wide screen gives a left
        // margin of 180.
        layoutParams.leftMargin = (dm.widthPixels - imageWidth) / 2;
        myScrollerView.setLayoutParams(layoutParams);
        // The scroller still receives the uncapped requested size.
        myScrollerView.setParams(imageWidth, imageHeight);
        myScrollerView.setFillViewport(true);
        popupWindow = new PopupWindow(screenParentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(this);
        mScreenWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // H_birdge_envent0: take the screenshot, H_birdge_envent1: close the popup
                HandlerHelper.getInstance().sendMessage(true, 3000, IConfig.H_birdge_envent0);
                HandlerHelper.getInstance().sendMessage(true, 5000, IConfig.H_birdge_envent1);
            }
        });
        String htmlurl = data.optString("html");
        try {
            // The html parameter arrives URL-encoded. If decoding fails the page gets a failure
            // callback, and the string as received is still loaded below.
            htmlurl = URLDecoder.decode(htmlurl, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            mBridge.callJS(data.getString("eventId"), false, null);
        }
        mScreenWebView.loadDataWithBaseURL(null, htmlurl, "text/html", "utf-8", null);


        // The immediate return carries a null payload; the image result arrives later through the
        // eventId callback.
        return mBridge.buildReturn(true, null);
    }


    private void screenShot() {
        // The file is named after the current time in milliseconds and placed in the app picture
        // directory.
        String destFileName = "" + EnvironmentHelper.getAppPicDir() + File.separator + System.currentTimeMillis() + ".png";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFileName);
            Bitmap bitmap = getView(mScreenWebView);
            Matrix matrix = new Matrix();
            float max = 1;
            float bitmapWidth = bitmap.getWidth() * 1f;
            float bitmapHeight = bitmap.getHeight() * 1f;

            // Uses one scale factor for both axes, the smaller of the width and height ratios, so
            // the result fits inside the requested box. For example, a 1080x3000 capture into
            // 540x1000 gives ratios 0.5 and 0.333, so 0.333 is used and the image becomes
            // 360x1000.
            if ((imageWidth * 1f / bitmapWidth) > (imageHeight * 1f / bitmapHeight)) {
                max = imageHeight * 1f / bitmap.getHeight();
            } else {
                max = imageWidth * 1f / bitmap.getWidth();
            }

            matrix.setScale(max, max);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                bitmap.recycle();
                JSONObject retData = new JSONObject();
                // Removes the app home path so the page receives a path relative to the home
                // directory.
                String jpgFile = destFileName.replaceAll(EnvironmentHelper.getAppHomeDir().getAbsolutePath(), "");
                retData.put("jpgFile", jpgFile);
                mBridge.callJS(eventId, true, retData.toString());
            } else {
                mBridge.callJS(eventId, false, null);
            }
        } catch (Exception e) {
            // Any exception on the way, including a capture that returned no bitmap, ends in a
            // failure callback.
            mBridge.callJS(eventId, false, null);
            e.printStackTrace();
        } finally {
            // Closes the stream on every path, including when an exception came before
            // compression.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Bitmap getView(WebView v) {
        Bitmap cacheBitmap;
        // capturePicture records the whole page content, so the bitmap takes the picture's full
        // width and height rather than the visible viewport.
        Picture p = v.capturePicture();
        if (p == null) {
            cacheBitmap = null;
        } else {
            cacheBitmap = Bitmap.createBitmap(p.getWidth(),
                    p.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(cacheBitmap);
            p.draw(cv);
        }
        return cacheBitmap;
    }


    @Override
    public void handleMessage(Message msg, boolean isMainThread) {
        // Only the two codes sent from onPageFinished are acted on; other messages are ignored.
        if (msg.what == IConfig.H_birdge_envent0) {
            screenShot();
        } else if (msg.what == IConfig.H_birdge_envent1) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Stops receiving handler messages once the popup closes, whether through the timed
        // dismissal or another way.
        HandlerHelper.getInstance().removeHandleListener(this);
    }
}
