/*
 * Checked exception that carries only a message string.
 */
package cn.symetor.secapi;

public class ApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public ApiException(String message) {
		super(message);
	}
}
