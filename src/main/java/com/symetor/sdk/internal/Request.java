package com.symetor.sdk.internal;

import com.symetor.sdk.ResultListener;
import com.symetor.sdk.SdkException;

import java.util.HashMap;

/**
 * Base of the SDK's requests. send() runs the call on the calling thread; send(listener) runs it
 * on a RequestTask and answers on the main thread. responseClass is the response type that
 * parses the reply.
 */
public abstract class Request<T> {
    protected final Class<T> responseClass;
    /** Milliseconds for connect and read; 0 keeps the HTTP defaults. */
    protected int mRequestTimeOutOffset = 0;

    private String url;
    private String method = "POST";
    private final HashMap<String, String> headers = new HashMap<String, String>();
    private boolean showUi = false;
    private long sendTime;

    public Request(Class<T> clazz) {
        this.responseClass = clazz;
    }

    public abstract T send() throws SdkException;

    public void send(ResultListener<T> l) {
        sendTime = System.currentTimeMillis();
        new RequestTask<T>(this, l).start();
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

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public boolean isShowUi() {
        return showUi;
    }

    public void setShowUi(boolean showUi) {
        this.showUi = showUi;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setRequestTimeOut(int millis) {
        this.mRequestTimeOutOffset = millis;
    }
}
