/*
 * Callbacks for a request: success carries the URL, a data array and a total; failure carries the
 * URL, a code and a message.
 */
package com.symetor.ecpmobilecore.net;

import com.symetor.ecpmobilecore.json.JSONArray;

/**
 * NetHelper请求结果
 */
public interface NetRequestListener {
	void onSuccess(String url, JSONArray data, int total);

	void onFail(String url, String code, String msg);
}
