/*
 * Unchecked exception carrying a numeric status from ExceptionCode and optional user-facing text.
 * That text is kept apart from the technical exception message. When no user text was given,
 * getMailMessage derives it from the status.
 */
package net.daum.android.solmail.exception;

import net.daum.android.solmail.util.SStringUtils;

public class MailException extends RuntimeException {
	private static final long serialVersionUID = -568847157954947334L;
	/**
	 * User-facing text; it is null when a constructor without it was used.
	 */
	private String mailMessage;
	private int status;

	public MailException(int status) {
		this.status = status;
	}

	public MailException(int status, String message) {
		super(message);
		this.status = status;
	}

	public MailException(int status, String message, String mailMessage) {
		super(message);
		this.status = status;
		this.mailMessage = mailMessage;
	}

	public MailException(int status, String message, String mailMessage, Exception e) {
		super(message, e);
		this.status = status;
		this.mailMessage = mailMessage;
	}

	public MailException(int status, String message, Throwable cause) {
		super(message, cause);
		this.status = status;
	}

	public MailException(int status, Throwable cause) {
		super(cause);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * A null or empty mailMessage falls back to ExceptionCode.getMessage. For example, status 999
	 * with no text yields the network-failure string.
	 */
	public String getMailMessage() {
		if (!SStringUtils.isEmpty(mailMessage)) {
			return mailMessage;
		}
		return ExceptionCode.getMessage(status);
	}

}
