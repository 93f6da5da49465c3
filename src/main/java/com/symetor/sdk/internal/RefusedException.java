package com.symetor.sdk.internal;

import com.symetor.sdk.SdkException;

/**
 * A request the SDK refused to send while SdkState.refused is set.
 */
public class RefusedException extends SdkException {
    private static final long serialVersionUID = 1L;

    public RefusedException(String message) {
        super("700", message, null);
        setErrorCode(ErrorCode.REFUSED);
    }
}
