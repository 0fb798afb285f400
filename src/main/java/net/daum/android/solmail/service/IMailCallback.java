/*
 * Receiver for messages the mail service reports back, one Message at a time.
 */
package net.daum.android.solmail.service;

import android.os.Message;

public interface IMailCallback {
	public void onMessage(Message msg);
}
