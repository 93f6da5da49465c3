package com.symetor.sdk;

import android.app.Application;

import com.symetor.crypto.tp.tool.galreBexLib;

/**
 * Process-wide singleton. initialize may be called again and replaces the application, key and
 * safe lib.
 */
public final class SdkManager {
    public static final String VERSION = "ANDROID 1.0.0";
    private static SdkManager instance = null;
    private Application application;
    private galreBexLib safeLib;
    private String appKey;
    /**
     * Stays true until initialize has run verify.
     */
    private boolean verified = true;

    private SdkManager() {
    }

    public synchronized static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public synchronized void initialize(Application application, String appKey) {
        this.application = application;
        this.appKey = appKey;
        this.safeLib = new galreBexLib(application, appKey);
        this.verified = this.safeLib.verify();
    }


    public synchronized Application getApplication() {
        if (this.application == null) {
            // Fails fast when used before initialize.
            throw new IllegalStateException("SDK未初始化");
        }
        return this.application;
    }

    public galreBexLib getSafeLib() {
        // null before initialize.
        return this.safeLib;
    }

    public boolean isVerified() {
        return this.verified;
    }
}
