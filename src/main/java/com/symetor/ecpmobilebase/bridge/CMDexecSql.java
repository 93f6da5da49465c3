/*
 * Runs a SQL statement sent by the web page against the app's database and returns the outcome
 * through the bridge's reply format. Statements are sorted into a query path that returns rows as
 * a JSON array and an execute path that returns only success, and both bind the page's "params"
 * values.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.db.DBHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDexecSql extends BaseCMD {

    public CMDexecSql(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {
        String result = null;

        String sqlStr = jsonObj.optString("sqlStr");
        if (sqlStr == null) {
            result = mBridge.buildReturn(false, null);
            return result;
        }

        // The check is case-insensitive and matches anywhere in the text, so "SELECT * FROM t" and
        // an insert that contains a sub-select both take the query path.
        if (sqlStr.toLowerCase().contains("select")) {
            // The database is opened before each statement and closed after it, so no connection
            // stays open between bridge calls.
            DBHelper.getInstance().openDB();
            JSONArray jsonArray = DBHelper.getInstance().execQuerySQL(sqlStr, args(jsonObj));
            DBHelper.getInstance().closeDB();
            // A null array means the query failed; an empty result still arrives as an array and
            // is reported as success.
            if (jsonArray == null) {
                result = mBridge.buildReturn(false, "执行sql异常");
            } else{
                result = mBridge.buildReturn(true, jsonArray.toString());
            }
        } else {
            DBHelper.getInstance().openDB();
            boolean isSuccess = DBHelper.getInstance().execSql(sqlStr, args(jsonObj));
            DBHelper.getInstance().closeDB();
            // Success returns an empty message; failure returns the fixed SQL-error message.
            result =  mBridge.buildReturn(isSuccess,isSuccess ? "" : "执行sql异常");
        }

        return result;
    }

    // the page's values for the ? of its SQL ("params"), none when it gives no array
    private String[] args(JSONObject jsonObj) {
        JSONArray params = jsonObj.optJSONArray("params");
        // A missing "params" array gives a zero-length array, so the statement runs with no bound
        // values.
        String[] args = new String[params == null ? 0 : params.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = params.optString(i);
        }
        return args;
    }
}
