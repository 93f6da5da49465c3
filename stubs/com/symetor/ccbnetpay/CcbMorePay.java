package com.symetor.ccbnetpay;

import android.app.Activity;

import com.symetor.ccbnetpay.message.CcbPayResultListener;

/**
 * Stand-in for the CCB payment SDK's entry point (vendor SDK not served; written from
 * bridge/CMDPay). Billing is not rebuilt: every payment answers unpaid through onFailed.
 */
public final class CcbMorePay {
    /** What onFailed carries. */
    public static final String UNPAID = "支付未完成：支付服务不可用";
    private static final CcbMorePay INSTANCE = new CcbMorePay();

    private CcbMorePay() {
    }

    public static CcbMorePay getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, String params, CcbPayResultListener listener) {
        if (listener != null) {
            listener.onFailed(UNPAID);
        }
    }
}
