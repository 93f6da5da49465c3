/*
 * Holds everything HttpExecutor needs for one call and starts it. Callers fill url, method,
 * headers, parameters and files through the setters, then call execute. execute copies a positive
 * timeout into both the connect and read timeouts, then hands the request to a new HttpExecutor
 * built on the stored context. resultTag is fixed at construction and read back through
 * getResultTag.
 */
package com.symetor.sdk.internal;

import android.content.Context;

import com.symetor.sdk.transaction.MbsResult;

import java.io.File;
import java.util.HashMap;

/**
 * One HTTP call for HttpExecutor: url, method, headers, form parameters, optional files and
 * timeouts in milliseconds. timeout, when set, is used for both connect and read.
 */
public class MbsRequest {
    private static final int DEFAULT_TIMEOUT = 30 * 1000;

    /**
     * Zero or below means unset: execute then leaves connectTimeout and readTimeout as they are.
     */
    public int timeout = 0;
    /**
     * Defaults to 30000 ms, the same as readTimeout.
     */
    public int connectTimeout = DEFAULT_TIMEOUT;
    public int readTimeout = DEFAULT_TIMEOUT;

    private final boolean resultTag;
    private final Context context;
    private String url;
    private String method = "POST";
    private String charset = "UTF-8";
    private HashMap<String, String> headers = new HashMap<String, String>();
    private HashMap<String, String> params = new HashMap<String, String>();
    private HashMap<String, File> files;
    /**
     * There is no setter, so getReadOption returns 0 for every request.
     */
    private int readOption = 0;

    public MbsRequest(boolean resultTag, Context context) {
        this.resultTag = resultTag;
        this.context = context;
    }

    /**
     * type is not read here; every ConnectionType takes the same HttpExecutor path. The copy
     * writes into the public fields, so it stays in place on a later execute even after timeout is
     * set back to 0. Example: timeout 5000 sets both connect and read timeouts to 5000 before the
     * call.
     */
    public MbsResult execute(ConnectionType type) {
        if (timeout > 0) {
            connectTimeout = timeout;
            readTimeout = timeout;
        }
        // A new executor is made for each call, and the request itself is passed, so its current
        // getters are what gets sent.
        return new HttpExecutor(context).execute(this);
    }

    public boolean getResultTag() {
        return resultTag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Returns the live map, so callers can add headers in place without calling setHeaders.
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public HashMap<String, File> getFiles() {
        return files;
    }

    public void setFiles(HashMap<String, File> files) {
        this.files = files;
    }

    public int getReadOption() {
        return readOption;
    }

    @Override
    public String toString() {
        // parameters carry session keys: names only
        return "MbsRequest{" + method + " " + url + ", params=" + (params == null ? "[]" : params.keySet()) + "}";
    }
}
