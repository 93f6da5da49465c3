package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Xiaomi MiPush SDK (not served): a message with its key/value extras.
 */
public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private HashMap<String, String> extra = new HashMap<String, String>();

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = new HashMap<String, String>(extra);
    }
}
