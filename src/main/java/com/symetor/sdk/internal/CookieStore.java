package com.symetor.sdk.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cookies of the bank session, kept in memory for the process: name -> whole Set-Cookie value.
 */
public final class CookieStore {
    private static final CookieStore INSTANCE = new CookieStore();
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();

    private CookieStore() {
    }

    public static CookieStore getInstance() {
        return INSTANCE;
    }

    public synchronized Map<String, String> getCookies() {
        return new LinkedHashMap<String, String>(cookies);
    }

    public synchronized void putCookie(String key, String value) {
        cookies.put(key, value);
    }

    public synchronized void clear() {
        cookies.clear();
    }
}
