/*
 * Extends the base WebView bridge with an image file chooser and a different encoding of results
 * sent to JavaScript. When the page opens a file input, onShowFileChooser stores the WebView's
 * callback and shows a two-item dialog. The album item launches a content picker and the camera
 * item launches the camera with a file output; the outcome comes back through onChooseFileResult,
 * which answers and clears the stored callback. The callJS, callJsForDNS and buildReturn overrides
 * send data without the base class's quote replacement, and callJSNote and handleMessage add
 * message-driven calls to PJF.shellNotify or to raw script in this WebView.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.log.DefalutLogger;
import com.symetor.ecpmobilecore.util.BitmapHelper;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;
import com.symetor.ecpmobilecore.util.TimeHelper;

import java.io.File;

/**
 * webview相关
 *
 */
public class MobileWebBridge extends WebBridge {
    /**
     * Pending WebView file chooser callback; set by onShowFileChooser and set to null once
     * onChooseFileResult has answered it, so that method answers each request at most once.
     */
    private ValueCallback<Uri[]> callback;
    /**
     * Absolute path the camera was told to write to; reset to null each time the dialog opens, so
     * a null Uri result only falls back to a photo taken after that dialog.
     */
    private String lastTakePicPath = null;
    /**
     * The same Activity as the inherited mContext; takePic starts the camera through mContext and
     * the album picker starts through this field.
     */
    private Activity context;

    public MobileWebBridge(Activity context,WebView webView) {
        super(context,webView);
        this.context=context;
    }

    /**
     * 触发拍照
     */
    private void takePic() {
        // The name is the current timestamp from TimeHelper plus .png, placed by
        // EnvironmentHelper; the path is kept before launching so onChooseFileResult can read the
        // photo afterwards.
        File mSavePath = EnvironmentHelper.getAppPicFile(TimeHelper.getCurrentStamp(7) + ".png");
        lastTakePicPath = mSavePath.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(mSavePath);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            imageUri = Uri.fromFile(mSavePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        }
        // The album picker uses the same request code, so the two results cannot be told apart by
        // code; onChooseFileResult separates them by whether a Uri comes back.
        mContext.startActivityForResult(intent, 123088);

    }

    /**
     * 打开相册
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // The chooser title is Chinese for "please choose".
        context.startActivityForResult(Intent.createChooser(i, "请选择"), 123088);
    }

    /**
     * 处理从相册选取或拍照的结果
     * @param uri 相册选取的图片，为空时使用拍照的图片
     */
    public void onChooseFileResult(Uri uri) {
        // With no pending request the result is ignored.
        if (callback != null) {
            if (uri != null) {
                callback.onReceiveValue(new Uri[]{uri});
            } else {
                // No Uri means the camera case: the saved photo is decoded, and the answer is null
                // when there is no photo path or the file cannot be decoded.
                if (lastTakePicPath != null) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(lastTakePicPath);

                        if (bitmap != null) {
                            int degree = BitmapHelper.readPictureDegree(lastTakePicPath);
                            bitmap = BitmapHelper.clearBitmap(bitmap);
                            // Scale factor that makes the width 1280 pixels: a 2560-wide photo
                            // gets 0.5 and ends 1280 wide, while a 640-wide one gets 2.0 and is
                            // enlarged.
                            float size = 1280f / bitmap.getWidth();
                            Matrix m = new Matrix();
                            m.setScale(size, size);
                            // Rotates by the negative of the orientation degree BitmapHelper reads
                            // from the file, applied after the scaling.
                            m.postRotate(0 - degree);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                            // Overwrites the captured file in place with JPEG data at quality 80,
                            // so the Uri returned below points at the processed image.
                            BitmapHelper.savePic(bitmap, lastTakePicPath, Bitmap.CompressFormat.JPEG, 80);
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }

                            callback.onReceiveValue(new Uri[]{Uri.fromFile(new File(lastTakePicPath))});
                        } else {
                            callback.onReceiveValue(null);
                        }

                    } catch (Throwable e) {
                        // Any decode, transform or save failure answers null rather than leaving
                        // the page waiting.
                        e.printStackTrace();
                        callback.onReceiveValue(null);
                    }
                } else {
                    callback.onReceiveValue(null);
                }
            }
            // Cleared only after an answer, whichever branch ran.
            callback = null;
        }
    }

    /**
     * 显示选择框
     */
    private void showDialog() {
        // Forgets any earlier photo so a later null result cannot resend it.
        lastTakePicPath=null;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Backing out of the dialog answers null; the stored callback itself stays set.
                if (callback != null) {
                    callback.onReceiveValue(null);
                }
            }
        });

        alertDialog.setTitle("请选择");
        // Item 0 ("choose from album") opens the album; any other index ("take photo") opens the
        // camera.
        alertDialog.setItems(new String[]{"从相册选取", "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openImageChooserActivity();
                } else {
                    takePic();
                }
            }
        });
        alertDialog.show();
    }


    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        callback = filePathCallback;
        showDialog();

        // Returning true tells WebView the app handles this request and will invoke
        // filePathCallback itself.
        return true;
    }

    /**
     * Sends result and success as a JSON object literal to PJF.shellNotify on the WebView's thread
     * and returns the same JSON text at once; data is stored unchanged, with null becoming "{}" on
     * success and "" on failure. serversData only appears in the debug log, not in the script.
     */
    @Override
    public String callJS(final String eventId, boolean execOk, String data, final String serversData) {
        final JSONObject ret = new JSONObject();
        if (execOk) {
            String str = "{}";
            if (data != null) {
                str = data;
            }
            ret.put("result", str);
            ret.put("success", true);
        } else {
            ret.put("success", false);
            ret.put("result", data == null ? "" : data);
        }
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    DefalutLogger.getInstance().OnDebug("javascript:PJF.shellNotify('" + eventId + "','" + ret.toString() + "','" + (serversData == null ? "" : serversData) + "')");
                    mWebView.evaluateJavascript("javascript:PJF.shellNotify('" + eventId + "'," + ret.toString() + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //此处为 js 返回的结果 可以根据返回值 处理回调结果
                        }
                    });
                }
            });
        }
        return ret.toString();
    }

    /**
     * 回调js的PJF.shellNotify
     *
     * @param eventId
     * @param data
     */
    public void callJSNote(final String eventId, final String data) {
        // data is placed into the script as written, so it must already be a valid JavaScript
        // expression such as a JSON object; null becomes an empty string, and nothing runs when
        // there is no WebView.
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    String sendData = "";
                    if (data != null) {
                        sendData = data;
                    }
                    DefalutLogger.getInstance().OnDebug("javascript:PJF.shellNotify('" + eventId + "','" + sendData + ")");
                    mWebView.evaluateJavascript("javascript:PJF.shellNotify('" + eventId + "'," + sendData + ")", null);
                }
            });
        }
    }


    /**
     * Same JSON shape as the four-argument version; the text is built once into rs so the log and
     * the script use identical output.
     */
    @Override
    public String callJS(final String eventId, boolean execOk, String data) {
        final JSONObject ret = new JSONObject();
        if (execOk) {
            String str = "{}";
            if (data != null) {
                str = data;
            }
            ret.put("result", str);
            ret.put("success", true);
        } else {
            ret.put("success", false);
            ret.put("result", data == null ? "" : data);
        }
        final String rs = ret.toString();
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    DefalutLogger.getInstance().OnDebug("javascript:PJF.shellNotify('" + eventId + "','" + rs + "')");
                    mWebView.evaluateJavascript("javascript:PJF.shellNotify('" + eventId + "'," + rs + ")", null);
                }
            });
        }
        return ret.toString();
    }

    /**
     * Unlike the base version, data keeps its double quotes; the whole JSON text is passed to
     * OnDnsResolved as one quoted JavaScript string.
     */
    @Override
    public String callJsForDNS(boolean execOk, String data) {
        final JSONObject ret = new JSONObject();
        if (execOk) {
            String str = "{}";
            if (data != null) {
                str = data;
            }
            ret.put("result", str);
            ret.put("success", true);
        } else {
            ret.put("success", false);
            ret.put("result", data == null ? "" : data);
        }
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript("javascript:PJF.communication.shell.OnDnsResolved(" + org.json.JSONObject.quote(ret.toString()) + ")", null);
                }
            });
        }
        return ret.toString();
    }

    /**
     * Returns success/result JSON text without the base class's replacement of double quotes; a
     * null obj becomes an empty result, and only the success case is logged.
     */
    @Override
    public String buildReturn(boolean isOK, String obj) {
        JSONObject ret = new JSONObject();
        String str = "";
        if (obj != null) {
            str = obj;
        }
        if (isOK) {
            ret.put("result", str);
            ret.put("success", true);
            DefalutLogger.getInstance().OnDebug(ret.toString());
            return ret.toString();
        } else {
            ret.put("success", false);
            ret.put("result", obj == null ? "" : obj);
            return ret.toString();
        }
    }

    @Override
    public void handleMessage(Message msg, boolean mainThread) {
        // Base handling runs first, so the four-parameter messages handled by WebBridge still work
        // here.
        super.handleMessage(msg, mainThread);
        // Code 105 reaches every bridge and expects a two-element String array of event id and
        // data for callJSNote.
        if (msg.what == 105) {
            String[] params = (String[]) msg.obj;
            if (params != null && params.length == 2) {
                callJSNote(params[0], params[1]);
            }
        } else if (msg.what == 106) {
            if (mWebView.getTag().equals(msg.arg1 + "")) {
                String[] params = (String[]) msg.obj;
                if (params != null && params.length == 2) {
                    callJSNote(params[0], params[1]);
                }
            }
        } else if (msg.what == 102) {
            // Code 102 carries a JSONObject; its js text runs unchanged in the WebView whose tag
            // equals targetID, which defaults to "0" when missing.
            JSONObject params = (JSONObject) msg.obj;
            if (mWebView.getTag().equals(params.optString("targetID", "0"))) {
                mWebView.evaluateJavascript(params.optString("js"), null);
            }
        }
    }
}
