/*
 * Carries the result of one request: the context that made it, the StringCallback to hand it to,
 * whether it succeeded and the response text. Its accessors do no checking, and fields stay null
 * or false until set.
 */
package com.symetor.ecpmobile.ecp.bean;

import android.content.Context;

import com.zhy.http.okhttp.callback.StringCallback;

public class CallBackMessage {

    //请求的activity/fragment
    private Context context;
    //回调函数
    private StringCallback callback;
    //请求状态
    private boolean requestSuccess;
    //请求响应数据
    private String response;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public StringCallback getCallback() {
        return callback;
    }

    public void setCallback(StringCallback callback) {
        this.callback = callback;
    }

    public boolean isRequestSuccess() {
        return requestSuccess;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        this.requestSuccess = requestSuccess;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }


}
