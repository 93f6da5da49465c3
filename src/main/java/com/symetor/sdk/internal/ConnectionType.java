package com.symetor.sdk.internal;

/**
 * Which server a request goes to.
 */
public enum ConnectionType {
    CONNECTION_CCBNETBANK
}
