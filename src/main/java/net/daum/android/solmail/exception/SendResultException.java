/*
 * MailException for a failed send. Constructors that take no message use the fixed text "Send
 * Fail.", and the no-argument form uses status SEND_MAIL_FAIL.
 */
package net.daum.android.solmail.exception;

public class SendResultException extends MailException {

	private static final long serialVersionUID = -3389918408950346264L;

	/**
	 * These two are negative, so they cannot clash with any code in ExceptionCode, whose values
	 * are all zero or positive.
	 */
	public final static int STATUS_UNKNOWN = -1;
	public final static int STATUS_CANCELED = -2;

	public SendResultException() {
		super(ExceptionCode.SEND_MAIL_FAIL, "Send Fail.");
	}

	public SendResultException(int status) {
		super(status, "Send Fail.");
	}

	public SendResultException(int status, String message, String mailMessage, Exception e) {
		super(status, message, mailMessage, e);
	}
}
