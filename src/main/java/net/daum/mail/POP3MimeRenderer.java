/*
 * Renders POP3 messages with exactly the MimeRendererImpl behaviour; its constructors only pass
 * their arguments through.
 */
package net.daum.mail;

import javax.mail.Message;

@SuppressWarnings("deprecation")
public class POP3MimeRenderer extends MimeRendererImpl {

	public POP3MimeRenderer(Message message) {
		super(message);
	}

	public POP3MimeRenderer(Message message, String filePrefix) {
		super(message, filePrefix);
	}
	
	public POP3MimeRenderer(Message message, String filePrefix, String baseDir,
			String cacheDir) {
		super(message, filePrefix, baseDir, cacheDir);
	}
}
