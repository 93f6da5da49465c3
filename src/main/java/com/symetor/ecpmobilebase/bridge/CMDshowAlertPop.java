/*
 * Shows a native dialog for a page and reports the button choice back to JavaScript
 * asynchronously. doWork reads the texts and eventId, picks a one-button or two-button dialog, and
 * returns success at once. A click later posts H_bridge_noteOne_callJS4Params through
 * HandlerHelper with the webview id and the parameters eventId, "1", "true" or "false", and an
 * empty string.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.utils.DialogUtil;
import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.CommHelper;

/**
 * 弹出确定取消框
 *
 */
public class CMDshowAlertPop extends BaseCMD {

    public CMDshowAlertPop(Activity context, WebView webview, WebBridge bridge) {
        super(context, webview, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        String cancelText, title, message, eventId, confirmText;
        cancelText = data.optString("cancelText");
        title = data.optString("title");
        message = data.optString("message");
        eventId = data.optString("eventId");
        confirmText = data.optString("confirmText");
        // The webview tag is read when the dialog opens, not on click, so the answer goes to the
        // webview that was current then; it is narrowed to int for both message arguments.
        final long id = GlobalDataHelper.getInstance().getLong(IConfig.p_current_webview_tag);


        // When CommHelper.checkNull finds cancelText empty, only a confirm button is offered and
        // it always answers true.
        if (CommHelper.checkNull(cancelText)) {
            DialogUtil.getInstance(mContext).showConfirmDialog(mContext, title, message, confirmText,

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, (int) id, (int) id, new String[]{eventId, "1", "true", ""});

                        }
                    });

        } else {
            DialogUtil.getInstance(mContext).showConfirmOrCancel(mContext, title, message, cancelText, confirmText,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Any other button value, such as a neutral button, sends no callback.
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, (int) id, (int) id, new String[]{eventId, "1", "false", ""});
                            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                                HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, (int) id, (int) id, new String[]{eventId, "1", "true", ""});
                            }


                        }
                    });

        }

        return mBridge.buildReturn(true, "");

    }

}
