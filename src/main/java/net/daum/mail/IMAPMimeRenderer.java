/*
 * IMAP-side name for the shared renderer: each constructor passes its arguments unchanged to
 * MimeRendererImpl and adds no behaviour of its own.
 */
package net.daum.mail;

import javax.mail.Message;

public class IMAPMimeRenderer extends MimeRendererImpl {

	public IMAPMimeRenderer(Message message) {
		super(message);
	}

	public IMAPMimeRenderer(Message message, String baseDir) {
		super(message, baseDir);
	}

	public IMAPMimeRenderer(Message message, String baseDir, String from, String to) {
		super(message, baseDir, from, to);
	}
}
