/*
 * Deletes stored page log records whose ids come in the logIDs request field as a JSON array
 * string. All deletions run inside one database transaction, which is committed only after every
 * id has been processed.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilebase.bean.JsLogInfo;
import com.symetor.ecpmobilecore.db.DBHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.log.DefalutLogger;

public class CMDjsLogDel extends BaseCMD {

    public CMDjsLogDel(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }


    @Override
    public String doWork(JSONObject data) {
        String logIDs = data.optString("logIDs");
        try {
            // Any exception, whether from parsing the ids or from the database, skips the commit
            // and returns a failure. An empty array commits a transaction with no deletions.
            JSONArray array = new JSONArray(logIDs);
            DBHelper.getInstance().openDB();
            DBHelper.getInstance().beginTransaction();
            for (int i = 0; i < array.length(); i++) {
                DBHelper.getInstance().deleteById(JsLogInfo.class, array.optString(i));
            }
            DBHelper.getInstance().commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            DefalutLogger.getInstance().OnError("删除日志信息异常:" + e.getMessage());
            return mBridge.buildReturn(false, "");
        } finally {
            // The database is closed on every path, including the early failure return.
            DBHelper.getInstance().closeDB();
        }
        return mBridge.buildReturn(true, "");
    }
}
