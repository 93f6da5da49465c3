package com.symetor.sdk.internal;

import com.symetor.sdk.SdkException;

/**
 * The bank server answered with an error that ends the session ("701", "702").
 */
public class ServerException extends SdkException {
    private static final long serialVersionUID = 1L;

    public ServerException(String code, String message, Throwable cause) {
        super(code, message, cause);
        setErrorCode(ErrorCode.SERVER);
    }
}
