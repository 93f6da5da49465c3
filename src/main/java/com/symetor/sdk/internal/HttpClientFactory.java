package com.symetor.sdk.internal;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache HttpClient 4.x clients for HttpExecutor. The client's params stay writable, so the
 * executor can set a proxy route on them.
 */
public class HttpClientFactory {
    private static final int DEFAULT_TIMEOUT = 30 * 1000;

    @SuppressWarnings("deprecation")
    public HttpClient createClient(int connectTimeout) {
        int timeout = connectTimeout > 0 ? connectTimeout : DEFAULT_TIMEOUT;
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        return new DefaultHttpClient(params);
    }
}
