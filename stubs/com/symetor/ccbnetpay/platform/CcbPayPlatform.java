/*
 * Collects the activity, listener and params in a builder; pay() hands them to CcbMorePay, which
 * answers every payment as unpaid through onFailed.
 */
package com.symetor.ccbnetpay.platform;

import android.app.Activity;

import com.symetor.ccbnetpay.CcbMorePay;
import com.symetor.ccbnetpay.message.CcbPayResultListener;

/**
 * Stand-in for the CCB payment SDK's platform builder (vendor SDK not served; written from
 * bridge/CMDCCBPay). Billing is not rebuilt: pay() answers unpaid through onFailed.
 */
public class CcbPayPlatform extends Platform {
    private final Activity activity;
    private final CcbPayResultListener listener;
    private final String params;

    private CcbPayPlatform(Builder builder) {
        this.activity = builder.activity;
        this.listener = builder.listener;
        this.params = builder.params;
    }

    @Override
    public void pay() {
        CcbMorePay.getInstance().pay(activity, params, listener);
    }

    public static class Builder {
        private Activity activity;
        private CcbPayResultListener listener;
        private String params;
        private PayStyle payStyle;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setListener(CcbPayResultListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setParams(String params) {
            this.params = params;
            return this;
        }

        public Builder setPayStyle(PayStyle payStyle) {
            this.payStyle = payStyle;
            return this;
        }

        public Platform build() {
            return new CcbPayPlatform(this);
        }
    }
}
