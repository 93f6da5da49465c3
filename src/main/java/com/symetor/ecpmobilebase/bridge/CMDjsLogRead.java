/*
 * Queries stored page log records, building a WHERE clause from whichever filter fields the
 * request contains. The matches come back newest first, as a JSON array of each record's toJSON
 * form.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilebase.bean.JsLogInfo;
import com.symetor.ecpmobilecore.db.DBHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.log.DefalutLogger;

import java.util.ArrayList;
import java.util.List;

public class CMDjsLogRead extends BaseCMD {

    public CMDjsLogRead(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        try {
            DBHelper.getInstance().openDB();
            // Each filter that is present appends a placeholder condition ending in "and" and adds
            // its value to param in the same order, so clause and arguments stay aligned.
            String queWhere = "";
            ArrayList<String> param = new ArrayList<>();
            if (data.has("level")) {
                queWhere += " level = ? and ";
                param.add(data.optInt("level") + "");
            }
            if (data.has("type")) {
                queWhere += " type = ? and ";
                param.add(data.optString("type") + "");
            }
            if (data.has("startTime")) {
                queWhere += " createTime >= ? and ";
                param.add(data.optString("startTime") + "");
            }
            if (data.has("endTime")) {
                queWhere += " createTime <= ? and ";
                param.add(data.optString("endTime") + "");
            }
            if (data.has("logId")) {
                queWhere += " logId = ? and ";
                param.add(data.optString("logId") + "");
            }
            if (data.has("logStr")) {
                queWhere += " logStr like ? and ";
                // The logStr value is bound exactly as given, so any LIKE wildcards must come from
                // the caller.
                param.add(data.optString("logStr") + "");
            }
            // drop the trailing "and"
            queWhere = queWhere.trim();
            // For example, level and type give "level = ? and  type = ? and". Trimming and cutting
            // the last three characters leaves the final condition without its connective, and
            // with no filters the clause stays empty.
            if (queWhere.endsWith("and")) queWhere = queWhere.substring(0, queWhere.length() - 3);
            List<JsLogInfo> list = DBHelper.getInstance().query(
                    JsLogInfo.class,
                    queWhere,
                    param.toArray(new String[]{}),
                    "", "", "createTime desc", 1, 1000);
            JSONArray array = new JSONArray();
            // A null result from the query yields an empty array rather than a failure.
            if (list != null) {
                for (JsLogInfo str : list) {
                    array.put(str.toJSON());
                }
            }
            return mBridge.buildReturn(true, array.toString());
        } catch (Exception e) {
            e.printStackTrace();
            DefalutLogger.getInstance().OnError("读取日志信息异常:" + e.getMessage());
            return mBridge.buildReturn(false, "");
        } finally {
            // The database is closed on every path, after either the result or the failure has
            // been built.
            DBHelper.getInstance().closeDB();
        }
    }
}
