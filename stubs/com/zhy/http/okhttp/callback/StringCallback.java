/*
 * Stand-in for com.zhy.http.okhttp.callback.StringCallback of hongyang's okhttputils 2.6.x
 * (com.zhy:okhttputils), which no Maven registry serves. Only the two callbacks that the app's
 * subclasses override are here; OkHttpHelper calls them itself, nothing in the app calls the
 * OkHttpUtils entry points.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    /** A failed request; id is the request id the caller gave. */
    public abstract void onError(Call call, Exception e, int id);

    /** The response body as text; id is the request id the caller gave. */
    public abstract void onResponse(String response, int id);
}
