package com.symetor.ecpmobile.ecp.app;

/**
 * The one setting that points the app at another server: the Java system property
 * {@code ecp.server} (for example {@code -Decp.server=http://127.0.0.1:8099}). When it is set,
 * every URL passed through url() (the app's own requests; not the web pages WebActivity loads)
 * keeps its path and query but takes the scheme, host and port of that address. When it is absent, every URL stays as written. Non-http(s) URLs never change.
 */
public final class ServerSetting {

    public static final String PROPERTY = "ecp.server";

    private ServerSetting() {
    }

    public static String url(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.trim().length() == 0 || url == null) {
            return url;
        }
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart);
            if (i >= 0 && i < pathStart) {
                pathStart = i;
            }
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(pathStart);
    }
}
