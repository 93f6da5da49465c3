package com.symetor.ccbnetpay.message;

import java.util.Map;

/**
 * Stand-in for the CCB payment SDK's result callback (vendor SDK not served; written from
 * bridge/CMDPay and CMDCCBPay). The stand-in SDK only ever calls onFailed.
 */
public interface CcbPayResultListener {
    void onSuccess(Map<String, String> result);

    void onFailed(String message);
}
