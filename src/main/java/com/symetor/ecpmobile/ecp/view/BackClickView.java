/*
 * Contract for a view that reacts to a back action through doBack.
 */
package com.symetor.ecpmobile.ecp.view;

public interface BackClickView {
	public void doBack();
}
