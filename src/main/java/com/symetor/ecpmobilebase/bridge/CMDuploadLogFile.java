/*
 * Packs logs and uploads them to a server for the page. doWork copies the request fields into
 * instance state and rebuilds the zip name from them. Depending on logType it starts a background
 * anyoffice log upload, uploads crash logs through MobileCrashHandler, or does both. The
 * background path zips the anyoffice log folder and posts the zip; a BK_STATUS of "00" triggers a
 * second post that records the upload. Only a "success" reply to that post clears the logs and
 * reports true, and every other outcome reports false to eventId.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.app.MobileCrashHandler;
import com.symetor.ecpmobile.ecp.app.ServerSetting;
import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilebase.bean.JsLogInfo;
import com.symetor.ecpmobilecore.db.DBHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.log.DefalutLogger;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;
import com.symetor.ecpmobilecore.util.FileHelper;
import com.symetor.ecpmobilecore.util.TimeHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class CMDuploadLogFile extends BaseCMD implements Runnable
{
	/**
	 * These fields are written by doWork and read later on the upload thread, so a run uses the
	 * values from the most recent doWork call.
	 */
	private String eventId ="";
	private String url = "";
	private String type= "";
	private String userId ="";
	private String orgCode="";
	private String userName ="";
	private String tel="";
	private String desc="";//上传原因 描述
	/**
	 * These initial values are built while orgCode, userId and type are still empty, and doWork
	 * rebuilds both fields before any upload.
	 */
	String fileName = "A_"+TimeHelper.getCurrentStamp(7)+orgCode+"_"+userId+type+".zip";
	String outPath = EnvironmentHelper.getAppHomeDir().getAbsolutePath()+File.separator+fileName;
	public CMDuploadLogFile(Activity context, WebView webView, WebBridge bridge)
	{
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject jObj)
	{
		eventId = jObj.optString("eventId");
		url = ServerSetting.url(jObj.optString("url", "http://203.0.113.17:80/ecpweb/ecpJson.action"));
		userName = jObj.optString("userName");
		tel = jObj.optString("tel");
		desc = jObj.optString("desc");
		type =jObj.optString("logType");
		userId = jObj.optString("userId");
		orgCode = jObj.optString("orgCode");
		// Name layout is "A_" + stamp + orgCode + "_" + userId + logType + ".zip"; for example
		// orgCode 01, userId u7 and logType all give A_<stamp>01_u7all.zip.
		fileName = "A_"+TimeHelper.getCurrentStamp(7)+orgCode+"_"+userId+type+".zip";
		outPath = EnvironmentHelper.getAppHomeDir().getAbsolutePath()+File.separator+fileName;
		// Any logType other than anyoffice, all or crash starts nothing and sends no eventId
		// callback, but still returns success.
		if("anyoffice".equals(type))
		{
			new Thread(this).start();
		}
		else if("all".equals(type))
		{
			new Thread(this).start();
			// For "all" the crash upload runs on the calling thread while the anyoffice upload
			// runs in parallel, and the crash upload's result is not used.
			MobileCrashHandler.getInstance().uploadLogs(url, userName, tel, desc);
		}
		else if("crash".equals(type))
		{
			// For "crash" the anyoffice upload starts only after the crash upload reports true;
			// otherwise failure is sent right away.
			if(MobileCrashHandler.getInstance().uploadLogs(url, userName, tel, desc))
			{
				new Thread(this).start();
			}
			else
			{
				mBridge.callJS(eventId, false, "");
			}
		}
		return mBridge.buildReturn(true, "");
		
	}
	
	@Override
	public void run() 
	{
		uploadLog1();
	}
	
	private void uploadLog1()
	{
		final String atchNO = "Android"+TimeHelper.getCurrentStamp(7);
		// The prefixed text is stored back into desc, and uploadlog2 then sends it as both summary
		// and bugDesc.
		desc = "Android_anyoffice_log_"+desc;
		FileHelper.zipFiles(EnvironmentHelper.getAnyofficeLog().getAbsolutePath(), outPath);
		File file = new File(outPath);
		// A missing or empty zip makes this method return without calling callJS, so the page gets
		// no callback on this path.
		if(!file.exists() || file.length()==0) 
		{
			return;
		}
		// file.getParent() is the app home dir, so newFile points to the same path as outPath.
		File newFile = new File(file.getParent()+File.separator+fileName);
		MultipartEntity params = new MultipartEntity();
		try
		{
			FileBody fileBody = new FileBody(newFile);
			params.addPart("upload", fileBody);
			// The first request carries the zip under "upload" plus a savePath of "bugfiles" and
			// the service id "simpleTransaction".
			params.addPart("savePath", new StringBody("bugfiles",Charset.forName("UTF-8")));
			params.addPart("_fw_service_id", new StringBody("simpleTransaction",Charset.forName("UTF-8")));
			HttpPost post = new HttpPost(url);
			post.setEntity(params);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams()
				.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, IConfig.REQUESTTIMEOUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, IConfig.HTTP_READTIMEOUT);
			HttpResponse resp = httpClient.execute(post);
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{
				String recevieData = EntityUtils.toString(resp.getEntity(), "utf-8");
				JSONObject backjso = new JSONObject(recevieData);
				String backStatus = backjso.getString("BK_STATUS");
				// Only status "00" moves on to the second request; any other status passes the raw
				// reply text back to the page.
				if (TextUtils.equals("00", backStatus)) 
				{  
					uploadlog2(fileName,atchNO,userName,tel,desc);
				}
				else
				{
					mBridge.callJS(eventId, false, recevieData);
				}
			}
			else
			{
				mBridge.callJS(eventId, false, "上传anyoffice日志失败");
			}
		}
		catch (Exception e2) 
		{
			mBridge.callJS(eventId, false, "上传anyoffice日志失败");
			e2.printStackTrace();
		}
	}
	
	/**
	 * Second request: posts a bug record as a JSON string under jsonData with service id saveBug,
	 * linking it to the uploaded zip by attPath and to this batch by atchNO.
	 */
	private  void uploadlog2(String fileName,String atchNO,String userName,String tel,String desc)
	{
		MultipartEntity params = new MultipartEntity();

		//jsonData
		JSONObject jsonData = new JSONObject();

		jsonData.put("attPath", fileName);
		jsonData.put("summary", desc);
		jsonData.put("ATCH_BTCH_NO",atchNO);
		jsonData.put("bugFlag", "0");
		jsonData.put("remark", "裕农通AnyofficeLog");
		jsonData.put("bugDesc", desc);
		jsonData.put("name", userName);
		jsonData.put("tel" , tel);
		jsonData.put("operId", "STM");
		jsonData.put("LOCAL_VERSION", "1.2.6.8-xxx");
		jsonData.put("REQ_LANG", "zh-cn");
		jsonData.put("LOCAL_ADDON","");
		jsonData.put("TXN_ITT_CHNL_CGY_CODE", "20230038");
    	try 
		{
			params.addPart("_fw_service_id", new StringBody("saveBug", Charset.forName("UTF-8")));
			params.addPart("jsonData", new StringBody(jsonData.toString(), Charset.forName("UTF-8")));
			HttpPost post = new HttpPost(url);
			post.setEntity(params);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, IConfig.REQUESTTIMEOUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, IConfig.HTTP_READTIMEOUT);
			HttpResponse resp = httpClient.execute(post);
			// 响应成功
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String recevieData = EntityUtils.toString(resp.getEntity(),
						"utf-8");
				// Quotes are stripped so that a reply sent as the JSON string "success" also
				// matches.
				String newStr = recevieData.replaceAll("\"","");
				if ("success".equals(newStr)) 
				{
					// Logs are cleared before the success callback, so the local zip and the
					// anyoffice log are already deleted when the page sees true.
					clearLogs();
					mBridge.callJS(eventId, true, "");
				}
				else
				{
					mBridge.callJS(eventId, false, recevieData);
				}
			}
			else
			{
				mBridge.callJS(eventId, false, "上传anyoffice日志失败");
			}
		}
		catch (Exception e2)
		{
			mBridge.callJS(eventId, false, "上传anyoffice日志失败");
			e2.printStackTrace();
		}
	}
	// 日志文件清除
	private void clearLogs() {
		// Deletes the zip named by the current fileName, then the anyoffice log location; the last
		// getAnyofficeLog call's return value is not used.
		FileHelper.deleteFile(new File(
				EnvironmentHelper.getAppHomeDir().getAbsolutePath() + File.separator + fileName));
		FileHelper.deleteFile(EnvironmentHelper.getAnyofficeLog());
		EnvironmentHelper.getAnyofficeLog();
	}
	
	/**
	 * Writes every stored JsLogInfo row as JSON text to a time-stamped file under jsLog in the app
	 * home dir; the database is closed in finally even when the query or write throws.
	 */
	private void writeAllJsLog2File()
	{
		String catchFileName = EnvironmentHelper.getAppHomeDir().getAbsolutePath()+File.separator+"jsLog"+File.separator+TimeHelper.getCurrentStamp(7)+".txt";
		FileOutputStream fos = null;
		try
		{
			DBHelper.getInstance().openDB();
			fos = new FileOutputStream(new File(catchFileName));
			PrintWriter writer = new PrintWriter(fos);
			BufferedWriter br = new BufferedWriter(writer);
			List<JsLogInfo> list = DBHelper.getInstance().query(JsLogInfo.class, null);
			JSONArray ja = new JSONArray();
			if(list != null)
			{
				for (JsLogInfo bean : list) 
				{
					JSONObject jsonObject = bean.toJSON();
					br.write(jsonObject.toString());
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			DefalutLogger.getInstance().OnError("读取日志信息异常:"+e.getMessage());
		}
		finally
		{
			DBHelper.getInstance().closeDB();
		}
	}
}
