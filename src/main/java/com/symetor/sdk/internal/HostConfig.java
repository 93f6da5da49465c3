package com.symetor.sdk.internal;

/**
 * The bank server's address (Config.setHost); requests go to getBaseUrl() + path.
 */
public final class HostConfig {
    private static volatile String host = "https://ibsbjstar.symetor.com.cn";

    private HostConfig() {
    }

    public static void setHost(String addr) {
        String h = addr == null ? "" : addr.trim();
        while (h.endsWith("/")) {
            h = h.substring(0, h.length() - 1);
        }
        host = h;
    }

    public static String getBaseUrl() {
        return host;
    }
}
