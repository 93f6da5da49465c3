/*
 * Supplies one shared AsyncHttpClient, set up for HTTP on port 80 and HTTPS on port 10443, and
 * created lazily on the first request. A private helper builds an SSLSocketFactory whose trust
 * store is a BKS keystore read from the app's assets.
 */
package com.symetor.httpslibrary;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * 
 * 处理网络请求并发送https请求，如果有需要可以自行添加其他请求类型
 *
 */
public class HttpsClientUtil {
	private static AsyncHttpClient asyncHttpClient;

	public static AsyncHttpClient getHttpsSupportClient(Context context) {
		if (asyncHttpClient == null) {
			// Only the first call builds the client; later calls return that same instance
			// whatever context they pass.
			asyncHttpClient = new AsyncHttpClient(true, 80, 10443);// 设置支持HTTPS的请求
		}
		return asyncHttpClient;
	}

	/**
	 * 加载信任证书
	 */
	private static SSLSocketFactory newSSLSocketFactory(Context context) {
		InputStream in = null;
		SSLSocketFactory factory = null;
		try {
			in = context.getAssets().open("mykeystore.119.bks");
			KeyStore trusted = KeyStore.getInstance("BKS");
			trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
			factory = new SSLSocketFactory(trusted);
			factory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null if the keystore could not be opened or loaded before the factory was built.
		return factory;
	}
}
