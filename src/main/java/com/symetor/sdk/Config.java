package com.symetor.sdk;

import com.symetor.sdk.internal.HostConfig;

/**
 * DebugLog copies isDebug once when that class loads, so set it before any logging.
 */
public final class Config {
    /**
     * 调试模式
     */
	public static volatile boolean isDebug = true;
    /**
     * 设置后台服务器地址。
     *
     * @param addr 服务器地址
     */
	public static synchronized void setHost(String addr) {
		HostConfig.setHost(addr);
	}
}
