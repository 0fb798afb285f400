/*
 * MailException whose status is always IO_ERROR. Without its own text, getMailMessage therefore
 * returns the network-failure string.
 */
package net.daum.android.solmail.exception;

public class NetworkException extends MailException {

	public NetworkException() {
		super(ExceptionCode.IO_ERROR);
	}

	public NetworkException(String msg) {
		super(ExceptionCode.IO_ERROR, msg);
	}
}
