package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.entity.push.TokenResp;

/**
 * Stand-in for Huawei HMS 2.x (not served).
 */
public class TokenResult {
    private final TokenResp tokenResp;

    public TokenResult(TokenResp tokenResp) {
        this.tokenResp = tokenResp;
    }

    public TokenResp getTokenRes() {
        return tokenResp;
    }
}
