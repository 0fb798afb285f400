/*
 * Minimal view of the mail service that accepts a Message through performCallback.
 */
package net.daum.android.solmail.service;

import android.os.Message;

public interface IMailService {
	public void performCallback(Message msg);

}
