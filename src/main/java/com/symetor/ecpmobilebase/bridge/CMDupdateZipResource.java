/*
 * Downloads a zip from the request's url on a new thread. It replaces common.zip and the unpacked
 * common folder in the app file directory with the new copy, then tells the page through callJS
 * with eventId whether unpacking succeeded. doWork replies success at once, so the real result
 * comes only through the later callback. A non-200 status or any exception reports false with a
 * null message.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;
import com.symetor.ecpmobilecore.util.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class CMDupdateZipResource extends BaseCMD implements Runnable{
	
	private JSONObject data;
	public CMDupdateZipResource(Activity context, WebView webView,
			WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject jObj) {
		data = jObj;
		// A plain thread is used instead of the shared executor, and the caller gets its success
		// reply before the download starts.
		new Thread(this).start();
		return mBridge.buildReturn(true, "");
	}

	@Override
	public void run() {
		String url = data.optString("url");
		String eventId = data.optString("eventId");
		try {
			HttpClient client = new DefaultHttpClient();
			// Connect and read timeouts come from IConfig, so a stalled server throws into the
			// catch block and reports false.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, IConfig.REQUESTTIMEOUT);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, IConfig.HTTP_READTIMEOUT);
			HttpGet get = new HttpGet(url);
			HttpResponse res = client.execute(get);
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				InputStream in = res.getEntity().getContent();
				ByteArrayOutputStream outs = new ByteArrayOutputStream();
				byte[] temp = new byte[2048];
				int len = 0;
				// The whole body is buffered in memory 2048 bytes at a time; the loop stops once
				// read returns -1 at end of stream.
				while ((len = in.read(temp)) > 0) {
					outs.write(temp, 0, len);
				}
				File ff = new File(
						EnvironmentHelper.getAppFileDir().getAbsolutePath()
								+ "/common.zip");
				if (ff.exists()) {
					FileHelper.deleteFile(ff);
				}
				FileHelper.bytes2File(
						EnvironmentHelper.getAppFileDir().getAbsolutePath(),
						"common.zip", outs.toByteArray());
				File ff1 = new File(
						EnvironmentHelper.getAppFileDir().getAbsolutePath()
								+ "/common");
				// The old folder is removed before unzipping so that files missing from the new
				// archive do not remain from the previous one.
				if (ff1.exists()) {
					FileHelper.deleteFile(ff1);
				}
				boolean ret = FileHelper.unzipFiles(EnvironmentHelper.getAppFile("common.zip").getAbsolutePath(), EnvironmentHelper.getAppFileDir().getAbsolutePath()+"/common");
				if(mBridge != null)
				{
					// ret from unzipFiles becomes the success flag sent to the page.
					mBridge.callJS(eventId, ret, "", "");
				}
			} else {
				// 请求失败
				if(mBridge != null)
				{
					mBridge.callJS(eventId, false, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mBridge != null)
			{
				mBridge.callJS(eventId, false, null);
			}
		}
	}
}
