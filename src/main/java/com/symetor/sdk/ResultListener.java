package com.symetor.sdk;

import android.text.TextUtils;

import com.symetor.sdk.internal.AppUtil;
import com.symetor.sdk.internal.DebugLog;
import com.symetor.sdk.internal.LoadingManager;
import com.symetor.sdk.internal.NetworkUnavailableException;
import com.symetor.sdk.internal.RefusedException;
import com.symetor.sdk.internal.Request;
import com.symetor.sdk.internal.RequestTask;
import com.symetor.sdk.internal.SdkState;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Subclasses implement onExecuted; the default onRefused and onShutDown report failures through it
 * with a null result.
 */
public abstract class ResultListener<T> {
    protected boolean showUi = true;
    protected boolean callBackConnException = false;

    public boolean isShowUi() {
        return showUi;
    }

    public void setShowUi(boolean showUi) {
        this.showUi = showUi;
    }

    public abstract void onExecuted(T result, Exception ex);

    /**
     * RefusedException is passed on only while SdkState.refused is set, and
     * NetworkUnavailableException only while offline. Any other SdkException is only logged.
     */
    public void onRefused(SdkException refusedException) {
        DebugLog.error(String.format("=========================onRefused====================%s%s", refusedException.getCode(), refusedException.getMessage()));
        if (refusedException instanceof RefusedException) {
            if (!SdkState.refused) {
                return;
            }
            this.onExecuted(null, refusedException);
        }
        if (refusedException instanceof NetworkUnavailableException) {
            if (!SdkState.isOnline()) {
                this.onExecuted(null, refusedException);
            }
        }
    }

    public void onShutDown(final Request request, RequestTask task) {
        // Off by default, so a shut-down request stays silent unless a subclass turns this on.
        if (callBackConnException) {
            DebugLog.error("=========================onShutDown====================");
            String loadingTimeoutErrCode = LoadingManager.getInstance().getLoadingDismissErrCode(LoadingManager.getInstance().getTxCode(request));
            // The message ends in a full-width exclamation mark when neither network nor Wi-Fi is
            // connected, and in a full stop otherwise.
            String message = !AppUtil.isNetworkConnected(SdkManager.getInstance().getApplication()) && !AppUtil.isWifiConnected(SdkManager.getInstance().getApplication()) ? "服务或网络繁忙，请稍后再试。如有疑问，请拨打00000咨询客服！" : "服务或网络繁忙，请稍后再试。如有疑问，请拨打00000咨询客服。";
            SdkException timeoutException = new SdkException(loadingTimeoutErrCode, message, new ConnectTimeoutException());
            timeoutException.setErrorCode(SdkException.ErrorCode.CONNECTION_TIMEOUT);
            String txCode = LoadingManager.getInstance().getTxCode(request);
            if(!TextUtils.isEmpty(txCode)) {
                // For txCode "T1" and error code "E9" the message becomes "T1.E9"; with no error
                // code it is just "T1".
                timeoutException.setMessage(!TextUtils.isEmpty(loadingTimeoutErrCode) ? String.format("%s.%s", txCode, loadingTimeoutErrCode) : txCode);
            }

            this.onExecuted(null, timeoutException);
        }

    }
}
