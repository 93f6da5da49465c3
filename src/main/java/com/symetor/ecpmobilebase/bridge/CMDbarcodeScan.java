/*
 * Starts a QR-code scan for the web page and later reports the outcome back to that page. doWork
 * launches the scanner activity and records the caller's eventId and WebView tag in static fields.
 * They are static because the result arrives later in the static parseActivityResult, which has no
 * instance to read them from. The static processing flag links the two steps: doWork sets it when
 * a scan starts, and only parseActivityResult clears it when it sees a scan result, so any scan
 * request in between is refused.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.activity.AnyOrientationCaptureActivity;
import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class CMDbarcodeScan extends BaseCMD {
    private static boolean processing = false;
    private static String eventId;
    private static int webId;

    public CMDbarcodeScan(Activity context, WebView webView, WebBridge bridge){
        super(context, webView, bridge);
    }
    @Override
    public String doWork(JSONObject data) {
        if(processing)
            return mBridge.buildReturn(false, "不可重复调用");
        IntentIntegrator intentIntegrator = new IntentIntegrator(mContext).setCaptureActivity(AnyOrientationCaptureActivity.class).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES).setPrompt("")
                .setCameraId(0)          // 选择摄像头,使用后置
                .setBeepEnabled(false)   // 成功识别是否发出声音
                .setBarcodeImageEnabled(true);
        intentIntegrator.initiateScan();
        processing = true;
        eventId = data.optString("eventId");
        // The WebView's tag must hold an integer; it is passed along with the result to pick which
        // page receives it.
        webId = Integer.parseInt(mWebView.getTag().toString());
        return mBridge.buildReturn(true, "");
    }

    /**
     * Returns false when the activity result is not a scan result (IntentIntegrator gives null),
     * so the caller can pass it to other handlers. Otherwise it posts a message that calls the
     * page with eventId and status "1" plus the scanned text, or "0" and "Cancelled" when the
     * contents are null.
     */
    public static boolean parseActivityResult(int requestCode, int resultCode, Intent data, Activity activity){
        boolean determine = true;
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            if(scanResult.getContents() == null)
                HandlerHelper.getInstance().sendMessage(true, 0,  IConfig.H_bridge_noteOne_callJS4Params,
                        webId, webId, new String[]{eventId, "0", "Cancelled", ""});
            else{
                String ret = scanResult.getContents();
                HandlerHelper.getInstance().sendMessage(true, 0,  IConfig.H_bridge_noteOne_callJS4Params,
                        webId, webId, new String[]{eventId, "1", ret, ""});
            }
            processing = false;
        }else
            determine = false;
        return determine;
    }
}
