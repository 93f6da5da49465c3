package com.huawei.hms.api;

/**
 * Stand-in for Huawei HMS 2.x (not served): why HuaweiApiClient.connect failed.
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
