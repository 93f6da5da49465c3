/*
 * Holds a WebView and exposes three JavascriptInterface methods, which page JavaScript can call
 * once this object is added to a WebView.
 */
package com.symetor.ecpmobilebase.bridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class ClientBridge {

	private WebView mWebView;

	public ClientBridge(WebView webView) {
		this.mWebView = webView;
	}

	@JavascriptInterface
	public void callAndroid(String jsonP, String cb) {
	}
	
	@JavascriptInterface
	public void reloadWebview() {
	}
	
	@JavascriptInterface
	public void callShell(String jsonP, String cb) {
	}
}
