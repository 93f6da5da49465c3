package com.symetor.ccbnetpay.platform;

/**
 * Stand-in for the CCB payment SDK's payment platform (vendor SDK not served; written from
 * bridge/CMDCCBPay). pay() answers unpaid through the listener's onFailed.
 */
public abstract class Platform {
    public enum PayStyle {
        APP_OR_H5_PAY
    }

    public abstract void pay();
}
