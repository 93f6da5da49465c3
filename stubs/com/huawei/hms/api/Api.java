package com.huawei.hms.api;

/**
 * Stand-in for Huawei HMS 2.x (com.huawei.android.hms, not served by any registry): the API token
 * handed to HuaweiApiClient.Builder.addApi. Only what the app calls.
 */
public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getApiName() {
        return name;
    }
}
