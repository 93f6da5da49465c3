/*
 * Resolves a domain name on HExecutor and sends the answer to the page through
 * mBridge.callJsForDNS. doWork keeps the request in a field and returns success at once. run then
 * passes domainName and serverIp to NetUtil.dnsResolve.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.log.DefalutLogger;
import com.symetor.ecpmobilecore.thread.HExecutor;
import com.symetor.ecpmobilecore.util.NetUtil;

/**
 * 域名解析
 *
 *
 */
public class CMDdnsResolve extends BaseCMD implements Runnable {
	private JSONObject data;

	public CMDdnsResolve(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		this.data = data;
		HExecutor.getInstance().addRun(this);
		return mBridge.buildReturn(true, null);
	}

	@Override
	public void run() {
		try {
			String reslove = NetUtil.dnsResolve(data.optString("domainName"), data.optString("serverIp"));
			// A null or blank answer and any exception are both reported as failure with no value.
			// callJsForDNS takes no eventId, so the reply is not tied to a particular request.
			if(reslove == null || reslove.trim().length() == 0)
				mBridge.callJsForDNS(false, null);
			else
				mBridge.callJsForDNS(true, reslove);
		}catch (Exception ex){
			ex.printStackTrace();
			DefalutLogger.getInstance().OnError("I_dnsResolve="+ex.getMessage());
			mBridge.callJsForDNS(false, null);
		}
	}
}
