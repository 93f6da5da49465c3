/*
 * Static constants for the pay SDK: its version, endpoints, a referer value, a package name and
 * flags.
 */
package com.symetor.ccbnetpay;

/**
 * 常量
 * 
 */

public class CCbPayContants {
	// sdk版本号
	public static final String SDK_VERSION = "2.0.2";

	public static final String bankURL = "https://ibsbjstar.symetor.com.cn/";
	public static final String sdkCheckURL = "https://ibsbjstar.symetor.com.cn/CCBIS/ccbMain";
	/**
	 * Cuts the final character of bankURL, its trailing slash, leaving the bare base.
	 */
	public static final String WECHATREFERER = bankURL.substring(0, bankURL.length() - 1);
	public static final String CCBAPP_PACKAGE_NAME = "com.chinamworld.main";

	// 日志开关
	public static final boolean LOG = false;

	public static final String APP_TYPE = "1";
}
