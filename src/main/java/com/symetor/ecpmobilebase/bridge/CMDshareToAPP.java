/*
 * Bridge command that shares text, a picture, music, a video or a web page to WeChat through its
 * open SDK. doWork reads shareType, msgType and msg from the request. It creates and registers an
 * IWXAPI with the app id held in GlobalDataHelper, then dispatches on msgType. Text is sent on the
 * calling thread. The four other kinds each start a new thread that parses msg as JSON, downloads
 * a picture from a URL, scales it into a thumbnail, encodes it with bmpToByteArray and sends a
 * SendMessageToWX.Req. Every sender tags its request with buildTransaction and maps shareType to a
 * scene the same way.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.log.DefalutLogger;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.net.URL;

public class CMDshareToAPP extends BaseCMD {

    /**
     * Thumbnail edge in pixels; width and height are both forced to it, so a 600x300 picture
     * becomes a stretched 150x150 thumbnail.
     */
    private int THUMB_SIZE = 150;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public CMDshareToAPP(Activity context, WebView webview, WebBridge bridge) {
        super(context, webview, bridge);
    }

    @Override
    public String doWork(JSONObject data) {

        // shareType selects the scene and msgType selects the sender; msg is passed on unchanged:
        // plain text for text, and for the other kinds a JSON string carrying the fields that
        // sender reads.
        String shareType = data.optString("shareType");
        String msgType = data.optString("msgType");
        String msg = data.optString("msg");

        // The API object is created and registered anew on every call; errors from this setup or
        // from sendText reach the catch below, but errors inside the sender threads never do.
        try {
            // 透過WXAPIFactory工厂，获取IWXAPI的实例
            IWXAPI api = WXAPIFactory.createWXAPI(mContext,
                    GlobalDataHelper.getInstance().getString(IConfig.WEI_XIN_APP_ID), false);

            // 将应用的appId注册到微信
            api.registerApp(GlobalDataHelper.getInstance().getString(IConfig.WEI_XIN_APP_ID));


            // A true result below only means a sender was started: for the four threaded kinds the
            // download and sendReq happen after doWork has returned, and their failures are only
            // logged.
            if ("text".equals(msgType)) {
                sendText(msg, api, shareType);
            } else if ("picture".equals(msgType)) {
                sendPic(msg, api, shareType);
            } else if ("voice".equals(msgType)) {
                sendVoice(msg, api, shareType);
            } else if ("video".equals(msgType)) {
                sendVideo(msg, api, shareType);
            } else if ("url".equals(msgType)) {
                sendUrl(msg, api, shareType);
            } else {
                // An unrecognised or absent msgType returns failure, after the API has already
                // been registered.
                return mBridge.buildReturn(false, "");
            }

        } catch (Throwable t) {
            t.printStackTrace();
            // Throwable is caught, so errors as well as exceptions from setup or sendText become a
            // failed bridge result with an empty message.
            DefalutLogger.getInstance().OnError("share failed:" + t.getMessage());
            return mBridge.buildReturn(false, "");
        }
        return mBridge.buildReturn(true, "");
    }


    /**
     * Runs on its own thread because it opens a network stream for the thumbnail; msgText must be
     * JSON with pageUrl and may carry title, content and imageUrl.
     */
    private void sendUrl(final String msgText, final IWXAPI api, final String ShareType) {
        new Thread() {
            public void run() {

                try {
                    JSONObject jsonObj = new JSONObject(msgText);
                    String title = jsonObj.optString("title");
                    String content = jsonObj.optString("content");
                    String imageUrl = jsonObj.optString("imageUrl");
                    // pageUrl is the only field read with getString; the other three use
                    // optString.
                    String pageUrl = jsonObj.getString("pageUrl");

                    // 初始化一个WXWebpageObject对象
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = pageUrl;

                    // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = content;
                    // A bad URL, a failed download or a stream that does not decode into a bitmap
                    // ends in the catch below, so nothing is sent at all, not even a message
                    // without a thumbnail.
                    Bitmap bmp = BitmapFactory.decodeStream(new URL(imageUrl).openStream());

                    // 设置缩略图
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);

                    // The full-size bitmap is released as soon as the thumbnail exists; only the
                    // scaled copy is used after this.
                    bmp.recycle();
                    // bmpToByteArray is told to recycle the thumbnail, since its PNG bytes are all
                    // the message keeps.
                    if (thumbBmp != null) msg.thumbData = bmpToByteArray(thumbBmp, true);


                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction id is the type followed by the current time in milliseconds.
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;


                    // Only these two exact strings set a scene; any other shareType leaves
                    // req.scene at the value a new SendMessageToWX.Req starts with.
                    if ("WXSceneSession".equals(ShareType)) {//	聊天界面
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else if ("WXSceneTimeline".equals(ShareType)) {// 朋友圈
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }

                    api.sendReq(req);
                } catch (Exception e) {
                    // Failures are logged and printed only; the caller has already been told the
                    // share succeeded.
                    DefalutLogger.getInstance().OnError("sendUrl():" + e.getMessage());
                    e.printStackTrace();
                }

            }
        }.start();

    }

    // 发送视频
    private void sendVideo(String msgText, IWXAPI api, final String ShareType) {


        // Same flow as sendUrl with a video object, but the thumbnail URL comes from the key image
        // rather than imageUrl, and videoUrl is required.
        final String finalMsgText = msgText;
        new Thread() {

            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject(finalMsgText);
                    String title = jsonObj.optString("title");
                    String content = jsonObj.optString("content");
                    String imageUrl = jsonObj.optString("image");
                    String videoUrl = jsonObj.getString("videoUrl");

                    // 初始化一个WXVideoObject，填写url
                    WXVideoObject video = new WXVideoObject();
                    video.videoUrl = videoUrl;

                    // 用 WXVideoObject 对象初始化一个 WXMediaMessage 对象
                    WXMediaMessage msg = new WXMediaMessage(video);
                    msg.title = title;
                    msg.description = content;
                    // As in sendUrl, any failure to fetch or decode the thumbnail stops the whole
                    // share.
                    Bitmap bmp = BitmapFactory.decodeStream(new URL(imageUrl).openStream());

                    // 设置缩略图
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);

                    bmp.recycle();
                    if (thumbBmp != null) msg.thumbData = bmpToByteArray(thumbBmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("video");
                    req.message = msg;

                    if ("WXSceneSession".equals(ShareType)) {//	聊天界面
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else if ("WXSceneTimeline".equals(ShareType)) {// 朋友圈
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }

                    api.sendReq(req);

                } catch (Exception e) {
                    DefalutLogger.getInstance().OnError("sendVoice():" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();


    }

    // 发送音乐
    private void sendVoice(String msgText, IWXAPI api, final String ShareType) {

        // Shares music: musicUrl is required, while title, content and the thumbnail key image are
        // optional; the work runs on a new thread because of the thumbnail download.
        final String finalMsgText = msgText;


        new Thread() {
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject(finalMsgText);
                    String title = jsonObj.optString("title");
                    String content = jsonObj.optString("content");
                    String imageUrl = jsonObj.optString("image");
                    String musicUrl = jsonObj.getString("musicUrl");

                    // 初始化一个WXMusicObject，填写url
                    WXMusicObject music = new WXMusicObject();
                    music.musicUrl = musicUrl;

                    // 用 WXMusicObject 对象初始化一个 WXMediaMessage 对象
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = music;
                    msg.title = title;
                    msg.description = content;
                    Bitmap bmp = BitmapFactory.decodeStream(new URL(imageUrl).openStream());

                    // 设置缩略图
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);

                    bmp.recycle();
                    if (thumbBmp != null) msg.thumbData = bmpToByteArray(thumbBmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("music");
                    req.message = msg;


                    if ("WXSceneSession".equals(ShareType)) {//	聊天界面
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else if ("WXSceneTimeline".equals(ShareType)) {// 朋友圈
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }

                    api.sendReq(req);

                } catch (Exception e) {
                    DefalutLogger.getInstance().OnError("sendVoice():" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();

    }

    // 分享图片
    private void sendPic(String msgText, IWXAPI api, final String ShareType) {

        // Shares the picture itself rather than a link: the JSON gives image, the picture URL, and
        // an optional content used as description; no title is set.
        final String finalMsgText = msgText;
        new Thread() {
            public void run() {

                try {
                    JSONObject jsonObj = new JSONObject(finalMsgText);
                    String content = jsonObj.optString("content");
                    String imageUrl = jsonObj.optString("image");
                    // 初始化一个WXImageObject对象
                    WXImageObject imgObj = new WXImageObject();

                    // 用WXImageObject 对象初始化一个WXMediaMessage 对象
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    msg.description = content;
                    Bitmap bmp = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
                    // needRecycle is false because the same bitmap is scaled in the next step;
                    // recycling it here would hand createScaledBitmap a recycled source.
                    imgObj.imageData = bmpToByteArray(bmp, false); // opensdk takes the picture's bytes, not its URL

                    // 设置缩略图
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);

                    // Recycled only after both the full-size bytes and the thumbnail have been
                    // taken from it.
                    bmp.recycle();
                    msg.thumbData = bmpToByteArray(thumbBmp, true); // 设置缩略图

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;


                    if ("WXSceneSession".equals(ShareType)) {//	聊天界面
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else if ("WXSceneTimeline".equals(ShareType)) {// 朋友圈
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }


                    api.sendReq(req);
                } catch (Exception e) {
                    // Unlike the other senders, a failure here is only printed and not passed to
                    // DefalutLogger.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 分享文字
    private void sendText(String msgText, IWXAPI api, String ShareType) {


        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        // Runs on the calling thread, so an exception here reaches doWork's catch and becomes a
        // failed result; the same text goes into both the text object and the description.
        textObj.text = msgText;

        // 用WXTextObject 对象初始化一个WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;

        // 发送文本类型的消息时，title字段不起作用
        msg.description = msgText;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;

        if ("WXSceneSession".equals(ShareType)) {//	聊天界面
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if ("WXSceneTimeline".equals(ShareType)) {// 朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }


        api.sendReq(req);

    }


    /**
     * Encodes a bitmap as PNG, a lossless format for which the quality value 100 has no effect.
     * Compression happens before the optional recycle, so the bytes are complete either way;
     * sendPic passes false because it still scales the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so this catch is not expected to run.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private String buildTransaction(final String type) {
        // A null type yields only the milliseconds; otherwise the prefix is joined directly, so
        // img with 1234567890123 gives img1234567890123. Two calls with the same type in the same
        // millisecond produce the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


}
