/*
 * Uploads a local file plus form fields as a multipart POST on an HTask and reports the outcome to
 * the page through callJS under eventId. doWork stores the request, starts the task and then a
 * watchdog thread on this object. run sleeps for the read timeout plus two seconds, and if the
 * task is still unfinished, reports failure and cancels it. The task and the watchdog share
 * sendData, eventId, connectionTimeOut and task, so a second doWork on the same instance replaces
 * them.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.thread.HTask;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 执行带参数的上传请求
 */
public class CMDpostUpload extends BaseCMD implements Runnable{


	private JSONObject sendData;
	private HTask task;//上传任务
	private  String eventId = "";
	private int connectionTimeOut = 30000;

	public CMDpostUpload(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		this.sendData = data;
		eventId = sendData.optString("eventId");
		// timeout sets both the socket read timeout and the watchdog delay, while the connect
		// timeout stays IConfig.REQUESTTIMEOUT. With timeout 10000 the watchdog checks after 12000
		// ms.
		connectionTimeOut = sendData.optInt("timeout",IConfig.HTTP_READTIMEOUT);
		task = new HTask() {
			@Override
			public Object doTask(Object param) {
				String path = sendData.optString("filePath");
				String url  = sendData.optString("url");
				String formDataStr = sendData.optString("formData");
				if(path==null||path.trim().length()==0||url==null||url.trim().length()==0){
					mBridge.callJS(eventId, false,null);
					return null;
				}
				MultipartEntity params = new MultipartEntity();
				File uploadFile = new File(path);
				if (!uploadFile.exists()) {
					mBridge.callJS(eventId, false, "文件不存在","文件不存在");
				} else {
					try {
						params.addPart("upload", new FileBody(uploadFile));
						// An empty formData string becomes an empty object. Each key becomes a
						// UTF-8 text part beside the file part named upload.
						JSONObject formData = new JSONObject(formDataStr.length()==0?"{}":formDataStr);
						Set<String> keys = formData.keySet();
						for(String key:keys){
							params.addPart(key, new StringBody(formData.optString(key), Charset.forName("UTF-8")));
						}
						HttpPost httpPost = new HttpPost(url);
						httpPost.setEntity(params);
						DefaultHttpClient client = new DefaultHttpClient();
						client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, IConfig.REQUESTTIMEOUT);// 连接超时设置
						client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, connectionTimeOut);
						HttpResponse response = client.execute(httpPost);
						// Only HTTP 200 counts as success, and the response body is passed to
						// callJS twice. Other codes are reported with their number.
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String recevieData = EntityUtils.toString(response.getEntity(), "utf-8");
							mBridge.callJS(eventId, true, recevieData,recevieData);
						} else {
							mBridge.callJS(eventId, false, "上传失败:code="+response.getStatusLine().getStatusCode(),"");
						}
					} catch (Exception e) {
						mBridge.callJS(eventId, false, "上传失败:"+e.getMessage(),"上传失败");
						e.printStackTrace();
					}
				}
				return null;
			}
		}.exe();
		new Thread(this).start();
		return mBridge.buildReturn(true, "");
	}

	@Override
	public void run() {
		try {
			Thread.sleep(connectionTimeOut+2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the task has completed, the reference is just cleared, with no callback.
		if(task!=null){
			if(!task.isComplete()){
				mBridge.callJS(eventId, false,null);
				task.cancle();
			}
			task = null;
		}
	}
}
