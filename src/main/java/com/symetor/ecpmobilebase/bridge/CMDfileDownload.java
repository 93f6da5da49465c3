/*
 * Starts or resumes a file download for the web page and streams its progress back through
 * JavaScript callbacks. Tasks are keyed by the MD5 of the URL, so an earlier task for the same URL
 * is looked up first and either reused, reported as already done, or cancelled and replaced.
 * Progress goes to the "progressID" callback, and the final success or failure goes to the
 * "eventId" callback.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobilebase.download.DownloadListener;
import com.symetor.ecpmobilebase.download.DownloadTask;
import com.symetor.ecpmobilebase.download.util.MD5;
import com.symetor.ecpmobilecore.json.JSONObject;

import java.io.File;

public class CMDfileDownload extends BaseCMD {

    public CMDfileDownload(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {
        return downloadFile(jsonObj);
    }

    /**
     * Returns at once after queueing or resuming the task; the download's result only reaches the
     * page later through MyDownloadListener.
     */
    public String downloadFile(JSONObject  obj){
        String url = obj.optString("url");
        String fileName = obj.optString("fileName");
        String eventId = obj.optString("eventId");
        String progressID = obj.optString("progressID");
        boolean isForce = obj.optBoolean("isForce");

        //查找是否已存在该下载任务
        DownloadTask downloadTask = ECPMobileYNTAPP.getDownloadManager().findDownloadTaskById(MD5.getMD5(url));
        // Cancelling an old task here does not return, so control falls through and a fresh task
        // with the same id is added below.
        if(downloadTask != null){
            // A task saved under another path, or under none, is dropped, so the new request's
            // file name wins.
            if(TextUtils.isEmpty(downloadTask.getDownloadSavePath()) ||
                    !fileName.equals(downloadTask.getDownloadSavePath())){//本地路径为空或与文件名不一致
                ECPMobileYNTAPP.getDownloadManager().cancelDownload(downloadTask,
                        ECPMobileYNTAPP.getDownloadManager().getDownloadListenerForTask(downloadTask),false);
            }else if(!isForce){//不需要强制更新
                File f = new File(downloadTask.getDownloadSavePath());

                // A path that exists but is a directory cannot be the download target, so the call
                // fails without touching the task.
                if (f.exists() && !f.isFile()){
                    return mBridge.buildReturn(false, "imagePath参数错误");
                }

                // A record whose file has vanished is cancelled and rebuilt from scratch.
                if(!f.exists()){//文件不存在
                    ECPMobileYNTAPP.getDownloadManager().cancelDownload(downloadTask,
                            ECPMobileYNTAPP.getDownloadManager().getDownloadListenerForTask(downloadTask),false);
                }else if (f.exists() && f.length() != downloadTask.getDownloadTotalSize()){//文件下载未完成

                    //继续下载
                    ECPMobileYNTAPP.getDownloadManager().resumeDownload(downloadTask,
                            new MyDownloadListener(eventId, progressID));
                    // A partial file, for example 400 of 1000 bytes, resumes with a new listener
                    // bound to this request's callback ids.
                    return mBridge.buildReturn(true, "");
                }else if(f.exists() && f.length() != 0 && f.length() == downloadTask.getDownloadTotalSize()){//文件已下载完成

                    //文件已存在，返回提示
                    return mBridge.buildReturn(false, "文件" + downloadTask.getDownloadSavePath() + "已存在");
                }
            }else{//强制更新时
                ECPMobileYNTAPP.getDownloadManager().cancelDownload(downloadTask,
                        ECPMobileYNTAPP.getDownloadManager().getDownloadListenerForTask(downloadTask),false);
            }
        }

        // Also reached for an existing zero-length file whose recorded total is 0, because none of
        // the branches above matches that case.
        downloadTask = new DownloadTask();
        downloadTask.setTaskId(MD5.getMD5(url));
        downloadTask.setName(fileName);
        downloadTask.setUrl(url);

        // An empty file name leaves the save path unset.
        if(!TextUtils.isEmpty(fileName)){
            downloadTask.setDownloadSavePath(fileName);
        }

        ECPMobileYNTAPP.getDownloadManager().addDownloadTask(downloadTask, new MyDownloadListener(eventId, progressID));
        return mBridge.buildReturn(true, "");
    }

    /**
     * Holds the two callback ids of one request; add, pause, resume, cancel and retry events send
     * nothing to the page.
     */
    class MyDownloadListener implements  DownloadListener{

        private String eventId;

        private String progressId;

        public MyDownloadListener(String eventId,String progressId) {
            this.eventId = eventId;
            this.progressId = progressId;
        }

        @Override
        public void onDownloadAdd(DownloadTask downloadTask) {

        }

        @Override
        public void onDownloadStart(DownloadTask downloadTask) {

            JSONObject obj = new JSONObject();
            obj.put("fileName", downloadTask.getDownloadSavePath());
            obj.put("percent", 0);
            mBridge.callJS(progressId, true, obj.toString());
        }

        @Override
        public void onDownloadUpdated(DownloadTask downloadTask, long currentTaskDownloadedSize, long currentTaskDownloadSpeedInBytesPerSecond) {
            //单位：100%
            JSONObject obj = new JSONObject();
            obj.put("fileName", downloadTask.getDownloadSavePath());
            if(downloadTask.getDownloadTotalSize() > 0) {
                // For example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25; the multiplication
                // runs in long, so large files do not overflow.
                obj.put("percent", (int) (currentTaskDownloadedSize * 100 / downloadTask.getDownloadTotalSize()));
            }else{
                // With an unknown total, the raw byte count is sent in the "percent" field instead
                // of a percentage.
                obj.put("percent", (int) currentTaskDownloadedSize);
            }
            mBridge.callJS(progressId, true, obj.toString());
        }

        @Override
        public void onDownloadPaused(DownloadTask downloadTask) {

        }

        @Override
        public void onDownloadResumed(DownloadTask downloadTask) {

        }

        @Override
        public void onDownloadSuccessed(DownloadTask downloadTask) {
            // On success the page gets the saved path as its data.
            mBridge.callJS(eventId, true, downloadTask.getDownloadSavePath());
        }

        @Override
        public void onDownloadCanceled(DownloadTask downloadTask) {

        }

        @Override
        public void onDownloadFailed(DownloadTask downloadTask) {
            // On failure the message is the save path followed by a failure note.
            mBridge.callJS(eventId, false, downloadTask.getDownloadSavePath() + "下载失败");
        }

        @Override
        public void onDownloadRetry(DownloadTask downloadTask) {

        }
    }
}
