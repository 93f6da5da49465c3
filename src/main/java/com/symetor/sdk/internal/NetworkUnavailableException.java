package com.symetor.sdk.internal;

import com.symetor.sdk.SdkException;

/**
 * A request not sent because the device is offline.
 */
public class NetworkUnavailableException extends SdkException {
    private static final long serialVersionUID = 1L;

    public NetworkUnavailableException(String message) {
        super(message);
        setErrorCode(ErrorCode.NETWORK_UNAVAILABLE);
    }
}
