package com.symetor.sdk;

/**
 * A failed SDK call: a code (server or SDK error code, may be null), a message the UI can show,
 * the kind of failure and the txcode it belongs to.
 */
public class SdkException extends Exception {
    private static final long serialVersionUID = 1L;

    public enum ErrorCode {
        UNKNOWN,
        CONNECTION_TIMEOUT,
        NETWORK_UNAVAILABLE,
        REFUSED,
        SERVER
    }

    private final String code;
    private String message;
    private ErrorCode errorCode = ErrorCode.UNKNOWN;
    private String txCode;

    public SdkException(String message) {
        this(null, message, null);
    }

    public SdkException(String message, Throwable cause) {
        this(null, message, cause);
    }

    public SdkException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public String getTxCode() {
        return txCode;
    }

    public void setTxCode(String txCode) {
        this.txCode = txCode;
    }
}
