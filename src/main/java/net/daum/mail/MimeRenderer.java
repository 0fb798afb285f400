/*
 * Contract for rendering a mail Message into text and attachment parts, saving the text,
 * optionally through a Cipher, and saving attachments by index.
 */
package net.daum.mail;

import java.util.List;

import javax.crypto.Cipher;
import javax.mail.Message;
import javax.mail.Part;

import net.daum.mail.exception.MimeRenderException;

public interface MimeRenderer {
	Message getMessage();
	void render() throws MimeRenderException;
	void renderForAttachment() throws MimeRenderException;
	String getText();
	List<Part> getAttachments();

	void saveText() throws Exception;

	void saveText(Cipher cipher) throws Exception;

	void saveAttachment(int index) throws Exception;
}
