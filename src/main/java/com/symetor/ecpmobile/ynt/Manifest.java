/*
 * Holds permission name strings as constants: one platform network-state permission and one
 * app-specific push-receive permission.
 */
package com.symetor.ecpmobile.ynt;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
        public static final String MIPUSH_RECEIVE = "com.symetor.ecpmobileocc.elder.permission.MIPUSH_RECEIVE";
    }
}
