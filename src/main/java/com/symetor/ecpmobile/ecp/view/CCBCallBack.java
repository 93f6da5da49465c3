/*
 * Contract for a callback that receives one untyped data object.
 */
package com.symetor.ecpmobile.ecp.view;

public interface CCBCallBack {
	public void callback(Object data);
}
