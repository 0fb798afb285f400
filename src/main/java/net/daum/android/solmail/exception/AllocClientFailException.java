/*
 * Checked messaging exception raised when a mail client cannot be allocated; it carries only a
 * message string.
 */
package net.daum.android.solmail.exception;

import javax.mail.MessagingException;

public class AllocClientFailException extends MessagingException {

	public AllocClientFailException(String str) {
		super(str);
	}
}
