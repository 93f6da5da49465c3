/*
 * Carries out a batch of file-system tasks (move, copy, delete, rename, make directory or check
 * existence) requested by the web page. The call returns success at once and does the work on a
 * new thread. When the batch is done, it sends the page an array with one result object per task,
 * through the callback named by "eventId".
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.FileHelper;

import java.io.File;

public class CMDfileOperation extends BaseCMD {

    public CMDfileOperation(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {
        String result = null;

        final String eventId = jsonObj.optString("eventId");
        // "jsonArgs" arrives as a JSON string inside the request and is parsed into an object
        // holding "operation" and "tasks".
        final JSONObject jsonArgs = new JSONObject(jsonObj.optString("jsonArgs"));
        // Each of these checks ends the call before any thread is started.
        if (eventId == null || jsonArgs == null) {
            result = mBridge.buildReturn(false, null);
            return result;
        }

        final String operation = jsonArgs.optString("operation");
        final JSONArray tasks = jsonArgs.optJSONArray("tasks");
        if (operation == null || tasks == null) {
            result = mBridge.buildReturn(false, null);
            return result;
        }

        // File work runs off the caller's thread; the reply below tells the page only that the
        // batch was accepted.
        new Thread() {
            @Override
            public void run() {
                // Results are added in task order, so entry i of the returned array reports task
                // i.
                JSONArray array = new JSONArray();
                // A move is a copy followed by deleting the source; the delete's result is not
                // checked, so true means the copy succeeded.
                if("FO_MOVE".equals(operation)){
                    //移动文件
                    for(int i = 0;i < tasks.length(); i ++){
                        JSONObject o = tasks.optJSONObject(i);
                        String source = o.optString("source");
                        String dest = o.optString("dest");

                        JSONObject jsb = new JSONObject();
                        // A missing or blank source or destination fails that task alone, and the
                        // loop moves on to the next.
                        if(source == null || dest == null || source.trim().length() == 0 || dest.trim().length() == 0){
                            jsb.put("result", false);
                        }else if(FileHelper.copyFile(source, dest)){
                            FileHelper.deleteFile(new File(source));
                            jsb.put("result", true);
                        }else{
                            jsb.put("result", false);
                        }
                        // Each task object is always added, holding only a boolean "result".
                        array.put(jsb);
                    }
                }else if("FO_COPY".equals(operation)){
                    //拷贝文件
                    for(int i = 0;i < tasks.length(); i ++){
                        // A copy leaves the source in place.
                        JSONObject o = tasks.optJSONObject(i);
                        String source = o.optString("source");
                        String dest = o.optString("dest");

                        JSONObject jsb = new JSONObject();
                        if(source == null || dest == null || source.trim().length() == 0 || dest.trim().length() == 0){
                            jsb.put("result", false);
                        }else if(FileHelper.copyFile(source, dest)){
                            jsb.put("result", true);
                        }else{
                            jsb.put("result", false);
                        }
                        array.put(jsb);
                    }
                }else if("FO_DELETE".equals(operation)){
                    //删除文件
                    for(int i = 0;i < tasks.length(); i ++){
                        // Delete and mkdir read only "source"; any "dest" field is ignored.
                        JSONObject o = tasks.optJSONObject(i);
                        String source = o.optString("source");

                        JSONObject jsb = new JSONObject();
                        if(source == null || source.trim().length() == 0){
                            jsb.put("result", false);
                        }else if(FileHelper.deleteFile(new File(source))){
                            jsb.put("result", true);
                        }else{
                            jsb.put("result", false);
                        }
                        array.put(jsb);
                    }
                }else if("FO_RENAME".equals(operation)){
                    //重命名文件
                    for(int i = 0;i < tasks.length(); i ++){
                        // Rename passes both paths straight to FileHelper.renameFile.
                        JSONObject o = tasks.optJSONObject(i);
                        String source = o.optString("source");
                        String dest = o.optString("dest");

                        JSONObject jsb = new JSONObject();
                        if(source == null || dest == null || source.trim().length() == 0 || dest.trim().length() == 0){
                            jsb.put("result", false);
                        }else if(FileHelper.renameFile(source, dest)){
                            jsb.put("result", true);
                        }else{
                            jsb.put("result", false);
                        }
                        array.put(jsb);
                    }
                }else if("FO_MKDIR".equals(operation)){
                    //创建文件夹
                    for(int i = 0;i < tasks.length(); i ++){
                        // Creates the directory named by "source" and reports whether that
                        // succeeded.
                        JSONObject o = tasks.optJSONObject(i);
                        String source = o.optString("source");

                        JSONObject jsb = new JSONObject();
                        if(source == null || source.trim().length() == 0){
                            jsb.put("result", false);
                        }else if(FileHelper.createDir(source)){
                            jsb.put("result", true);
                        }else{
                            jsb.put("result", false);
                        }
                        array.put(jsb);
                    }
                }else if("FO_DIR".equals(operation)){
                    //检查路径是否存在
                    for(int i = 0;i < tasks.length(); i ++){
                        // Reports only whether the path exists, whether it is a file or a
                        // directory.
                        JSONObject o = tasks.optJSONObject(i);
                        String source = o.optString("source");

                        JSONObject jsb = new JSONObject();
                        if(source == null || source.trim().length() == 0){
                            jsb.put("result", false);
                        }else if(FileHelper.isExist(source)){
                            jsb.put("result", true);
                        }else{
                            jsb.put("result", false);
                        }
                        array.put(jsb);
                    }
                }
                // An unknown operation still calls back with success and an empty array "[]".
                mBridge.callJS(eventId, true, array.toString());
            }
        } .start();
        // This reply is sent before the thread ends, so the page must wait for the callback to get
        // the per-task results.
        result = mBridge.buildReturn(true, null);
        return result;
    }
}
