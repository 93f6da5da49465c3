/*
 * Implements the shared first stage of turning an MbsResult into a typed response. parseResult
 * stores the request, txcode and listener on the instance, then rejects null results, transport
 * exceptions and unexpected statuses with SdkException. It hands every accepted result to the
 * subclass's parseNormal.
 */
package com.symetor.sdk.internal;

import com.google.gson.Gson;
import com.symetor.sdk.ResultListener;
import com.symetor.sdk.SdkException;
import com.symetor.sdk.transaction.MbsResult;

import java.net.HttpURLConnection;

/**
 * Base of the SDK's responses. parseResult checks the HTTP outcome, then parseNormal (per
 * response type) reads the body; parseResult(json, raw) fills a new object of this type from
 * JSON.
 */
public abstract class BaseResponse {
    /**
     * The transient modifier keeps these three fields out of Gson serialisation and
     * deserialisation.
     */
    protected transient Request mRequest;
    protected transient String mTxcode;
    protected transient ResultListener mListener;

    public <T> T parseResult(MbsResult result, Request request, String txCode, ResultListener listener) throws SdkException {
        this.mRequest = request;
        this.mTxcode = txCode;
        this.mListener = listener;
        if (result == null) {
            throw new SdkException("服务或网络繁忙，请稍后再试。");
        }
        if (result.getException() != null) {
            SdkException e = new SdkException("服务或网络繁忙，请稍后再试。", result.getException());
            e.setTxCode(txCode);
            throw e;
        }
        int status = result.getStatusCode();
        // Besides 200, the statuses 701 and 702 also reach parseNormal. Any other status, such as
        // 500, becomes an SdkException whose code is "500".
        if (status != HttpURLConnection.HTTP_OK && status != 701 && status != 702) {
            SdkException e = new SdkException(String.valueOf(status), "服务或网络繁忙，请稍后再试。", null);
            e.setTxCode(txCode);
            throw e;
        }
        return parseNormal(result);
    }

    public abstract <T> T parseNormal(MbsResult result) throws SdkException;

    @SuppressWarnings("unchecked")
    protected <T> T parseResult(String json, byte[] rawBody) {
        // getClass() is the runtime subclass, so Gson builds a new instance of that subclass from
        // the JSON rather than filling this one.
        return (T) new Gson().fromJson(json, getClass());
    }
}
