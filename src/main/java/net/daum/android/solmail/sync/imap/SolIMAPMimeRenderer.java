/*
 * Renders a fetched MIME message through the base renderer and adds several things. It handles the
 * x-hanmail-mixed multipart subtype and builds a DAttachment list alongside the attachments. It
 * also captures the X-HM-BCC header and clears fullRender when a text part exceeds the client's
 * fetch cap. saveText writes the rendered text to a file named from "message" under baseDir. With
 * a cipher, that file is gzip-compressed and then encrypted. The constructor turns on peek for
 * IMAPMessage, so reading content does not set the \Seen flag.
 */
package net.daum.android.solmail.sync.imap;

import com.sun.mail.imap.IMAPMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;

import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.util.MimeUtils;
import net.daum.android.solmail.util.SyncUtils;
import net.daum.mail.IMAPMimeRenderer;

import org.apache.commons.lang.StringUtils;

public class SolIMAPMimeRenderer extends IMAPMimeRenderer {
	/**
	 * Entries are inserted at the same index as in attachments, so position i in each list refers
	 * to the same part.
	 */
	private List<DAttachment> dells = new ArrayList<DAttachment>();
	private boolean fullRender = true;
	private SolIMAPClient client = null;
	private String bcc = null;

	@Override
	public void renderMultipart(MimeMultipart content) throws Exception {
		// The subtype is lower-cased, e.g. "multipart/Alternative" gives "alternative".
		String type = StringUtils.lowerCase((new ContentType(content
				.getContentType())).getSubType());
		if (StringUtils.equalsIgnoreCase("alternative", type)) {
			renderMultipartAlternative(content);
		} else if (StringUtils.equalsIgnoreCase("related", type)) {
			renderMultipartRelated(content);
		} else if (StringUtils.equalsIgnoreCase("report", type)) {
			renderMultipartReport(content);
		} else if (StringUtils.equalsIgnoreCase("x-hanmail-mixed", type)) {
		    // Parts are rendered in order. bViewBody stays true once set, so only a "body" part
		    // after a "viewbody" part is skipped; one before it is still rendered.
		    boolean bViewBody = false;

			int count = content.getCount();
			for (int i = 0; i < count; i++) {
				BodyPart pp = content.getBodyPart(i);
				String xhmdent = MimeUtils.getFirstHeader(pp, "X-HM-IDENT");
				if (StringUtils.equalsIgnoreCase("viewbody", xhmdent)) {
					bViewBody = true;
				}
				
				boolean isBody = StringUtils.equalsIgnoreCase("body", xhmdent);
				if (isBody) {
					// bcc is read even from a body part that is then skipped, and a later body
					// part overwrites an earlier value.
					this.bcc = MimeUtils.getFirstHeader(pp, "X-HM-BCC");
				}
				
				// once a view body was seen, the plain body part is skipped
				if (bViewBody && isBody) {
					continue;
				}
				renderMessage(pp);
			}

		} else {
			renderMultipartMixed(content);
		}
	}

	public SolIMAPMimeRenderer(SolIMAPClient client, Message msg, String baseDir,
			String innerFilePrifix, String defaultCharset) {
		super(msg, baseDir, innerFilePrifix, defaultCharset);
		this.client = client;
		if (msg instanceof IMAPMessage) {
			((IMAPMessage) msg).setPeek(true);
		}
	}

	/**
	 * computed DAttachment 가 필요한 경우 호출한다.
	 */
	public List<DAttachment> makeDAttachment() {
		return dells;
	}

	@Override
	public void renderAttachment(Part pp, String filenameWithRelativePath)
			throws MessagingException {
		// Using the current size as the index appends to both lists.
		int index = attachments.size();
		DAttachment dd = SyncUtils.makeDAttachmentFromBodyPart(index, pp,
				filenameWithRelativePath);
		attachments.add(index, pp);
		dells.add(index, dd);
	}

	@Override
	public void renderString(String content, Part p) throws MessagingException {
		super.renderString(content, p);
		// Any string part over the fetch cap makes the render not full; a size of -1 or one
		// within 122880 leaves it as it is.
		if (client.isLimitDownload() && client.getMaxFetchSize() < p.getSize()) {
			fullRender = false;
		}
	}

	public String getBcc() {
		return bcc;
	}

	public boolean isFullRender() {
		return fullRender;
	}

	@Override
	public void saveText(Cipher c) throws IOException {
		// getBytes uses the platform default charset.
		byte[] bb = text.getBytes();
		ByteArrayInputStream ba = new ByteArrayInputStream(bb);
		writeStream(baseDir, "message", ba, c);
	}

	private void writeStream(String parent, String filename, InputStream in,
			Cipher c) throws IOException {
		OutputStream out = null;
		try {
			// Missing parent directories are created. If that fails, an IOException without a
			// message is thrown.
			File f = new File(parent);
			if (!f.exists()) {
				if (!f.mkdirs())
					throw new IOException();
			}

			String f2 = makeRelatedFilename(filename, parent);
			if (c == null) {
				f = new File(f2);
				f.createNewFile();
				out = new FileOutputStream(f);
			} else {
				// The stream order is data, then gzip, then cipher, then file. Closing the outer
				// GZIPOutputStream writes the gzip trailer and lets CipherOutputStream finish its
				// final block.
				f2 = f2 + ".gz.enc";
				f = new File(f2);
				f.createNewFile();
				out = new GZIPOutputStream(new CipherOutputStream(
						new FileOutputStream(f), c));
			}

			byte[] b = new byte[4096];
			int len = -1;
			// Copies in 4096-byte chunks until read returns -1.
			while ((len = in.read(b)) >= 0) {
				out.write(b, 0, len);
			}
		} catch (IOException e) {

			throw e;
		} finally {
			// The output is closed first, then the input; the input is closed even when writing
			// failed.
			if (out != null) {
				out.close();
			}
			in.close();
		}
	}
}
