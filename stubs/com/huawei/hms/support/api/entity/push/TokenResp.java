/*
 * Carries an HMS return code and a push token.
 */
package com.huawei.hms.support.api.entity.push;

/**
 * Stand-in for Huawei HMS 2.x (not served).
 */
public class TokenResp {
    private final int retCode;
    private final String token;

    public TokenResp(int retCode, String token) {
        this.retCode = retCode;
        this.token = token;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getToken() {
        return token;
    }
}
