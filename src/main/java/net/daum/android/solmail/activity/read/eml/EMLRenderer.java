/*
 * Parses an EML message from a content stream or a file into a MimeMessage, then walks its MIME
 * tree recursively to build one HTML string and a list of the non-body parts it meets.
 * renderMessage chooses a branch by disposition and content type, and the multipart handlers call
 * back into it. Text branches append to html, while attachment branches append to parts. After the
 * walk, render writes inline parts that carry a Content-ID into a cache subdirectory named by that
 * ID. render must run first, because every getter reads the message, html, parts and
 * inlineAttachments fields it fills.
 */
package net.daum.android.solmail.activity.read.eml;

import android.content.Context;
import android.text.TextUtils;

import com.sun.mail.imap.IMAPInputStream;
import com.sun.mail.imap.IMAPNestedMessage;
import com.sun.mail.util.BASE64DecoderStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.SharedByteArrayInputStream;

import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.FileAttachInfo;
import net.daum.android.solmail.send.AttachmentUriHelper;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mail.exception.MimeRenderException;
import net.daum.mail.util.MimeStringUtils;
import net.daum.mail.util.MimeUtils;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class EMLRenderer {
	/**
	 * Supplies the path of the EML source that render opens.
	 */
	FileAttachInfo fileAttachInfo;
	/**
	 * Held weakly so the renderer does not keep the Context alive, but get() is dereferenced
	 * directly, so the Context must still exist while render and the file helpers run.
	 */
	WeakReference<Context> contextRef;
	
	MimeMessage message;
	/**
	 * Grows in tree order as the render methods append to it. It starts empty so that +=
	 * concatenation works from the first fragment.
	 */
	String html = "";
	/**
	 * Every part recorded by renderAttachment, in the order it is met. render later saves the
	 * inline ones that have a content id, and getAttachments returns the ones not marked inline.
	 */
	List<Part> parts = new ArrayList<Part>();
	
	/**
	 * Keyed by the content id with its angle brackets removed, which matches the file name written
	 * under attach_tmp.
	 */
	HashMap<String, EMLInlineAttachmentInfo> inlineAttachments = new HashMap<String, EMLInlineAttachmentInfo>();

	public EMLRenderer(Context context, FileAttachInfo fileAttachInfo) {
		contextRef = new WeakReference<Context>(context);
		this.fileAttachInfo = fileAttachInfo;
	}

	public void render() {
		// These settings go onto the JVM-wide system properties and feed the shared default
		// Session. The ignore flags let JavaMail parse malformed encodings instead of throwing.
		Properties props = System.getProperties();
		props.put("mail.host", "smtp.mailserver.example");
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.mime.ignoreunknownencoding", Boolean.TRUE);
		props.put("mail.mime.base64.ignoreerrors", Boolean.TRUE);
		props.put("mail.mime.detectcharset", Boolean.TRUE);

		Session session = Session.getDefaultInstance(props, null);
		
		String path = fileAttachInfo.getPath();
		
		InputStream input = null;
		FileOutputStream output = null;
		try {
			// The path may be a content reference that AttachmentUriHelper can open, or a plain
			// filesystem path.
			if(AttachmentUriHelper.hasAttachmentStream(path)) {
				input = AttachmentUriHelper.getInputStream(contextRef.get(), path);
				message = new MimeMessage(session, input);
			} else {
				input = new FileInputStream(new File(path));
				message = new MimeMessage(session, input);
			}
			
			// Must finish before the loop below, since the walk is what fills parts.
			renderMessage(message);
			
			// Inline 중 Output 파일 저장
			for (Part part : parts) {
				String contentId = "";
				String contentType = MimeUtils.getContentType(part);
				String disposition = "";
				contentId = getContentId(part);
				
				LogUtils.v("EMLRenderer", "contentId:"+contentId+" contentType:"+contentType+" dispostion:"+part.getDisposition());
				
				InputStream partInputStream;
				File f = null;
				
				disposition = part.getDisposition();
				// Only inline parts with a content id get a file. The equals check is
				// case-sensitive, so a disposition of "INLINE" is skipped here.
				if ("inline".equals(disposition) && !TextUtils.isEmpty(contentId)) {

					// getImgageSrcAttr builds this same cache/attach_tmp/contentId path, so the
					// two must stay in step.
					File attachDir = new File(contextRef.get().getCacheDir()+"/attach_tmp");
					f = new File(attachDir, contentId);
					// Canonical paths resolve "..", so a content id such as "../x" lands outside
					// attach_tmp and the part is skipped without being registered.
					if (!isInsideDirectory(attachDir, f)) {
						continue;
					}

					partInputStream = part.getInputStream();
					
					try{
						// Removes any file left by an earlier render so that stale bytes are not
						// kept.
						FileUtils.delete(f);
						
						output = new FileOutputStream(f);
						
						int len = 0;
						byte[] buffer = new byte[4096];
						while ((len = partInputStream.read(buffer)) != -1) {
							output.write(buffer, 0, len);
						}
						output.flush();
						
						// Registered only after the whole part has been copied, so hasInline and
						// getInlineAttachmentInfo report only finished files.
						inlineAttachments.put(contentId, new EMLInlineAttachmentInfo(contentId, contentType));
					} finally {
						if(partInputStream != null) {
							partInputStream.close();
						}
						
						if(null != output) {
							output.close();
						}
					}
				}
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MimeRenderException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			
            try {
                if(null != input) {
                	input.close();
                }
                if(null != output) {
                	output.close();
                }
                session.getStore().close();
            } catch (Exception e) {
            }
        }
	}

	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		// The trailing separator stops sibling names from matching. With base "/c/attach_tmp/",
		// "/c/attach_tmp/a.png" passes, but "/c/attach_tmpX/a" fails even though it shares the
		// prefix without the separator.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	public String getSubject() {
		try {
			if(message != null) {
				return message.getSubject();
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Returns the current time when there is no message, no received date, or header access
	 * throws.
	 */
	public long getReceivedDate() {
		try {
			if(message != null) {
				if(message.getReceivedDate() != null) {
					return message.getReceivedDate().getTime();
				} else{ 
					return new Date().getTime();
				}
			}
		} catch (MessagingException e) {
			return new Date().getTime();
		}
		return new Date().getTime();
	}

	/**
	 * Returns null rather than an empty Flags when nothing was parsed.
	 */
	public Flags getFlags() {
		try {
			if(message != null) {
				return message.getFlags();
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The HTML is only handed out once parsing has produced a message.
	 */
	public String getMessage() {
		if(message != null) {
			return html;
		}
		return "";
	}

	public String getMessageId() {
		if(message != null) {
			try {
				return message.getMessageID();
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public String getMid() {
		if(message != null) {
			return message.getMid();
		}
		return "";
	}

	/**
	 * Decodes each address's encoded words and appends a comma after each, then strips the last
	 * comma. For example, two addresses a and b give "a,b," and then "a,b". An address that fails
	 * to decode is left out, and a null array gives "".
	 */
	private static String joinAddresses(Address[] addrs) {
		if(addrs != null) {
			String address = "";
					
			for (Address addr : addrs) {				
				try {
					address += MimeUtility.decodeText(addr.toString());
					address += ",";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			address = StringUtils.removeEnd(address, ",");
			return address;
		}
		return "";
	}

	public String getFrom() {
		try {
			if(message != null) {
				return joinAddresses(message.getFrom());
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getTo() {
		if(message != null) {
			try {
				return joinAddresses(message.getRecipients(Message.RecipientType.TO));
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public String getCC() {
		if(message != null) {
			try {
				return joinAddresses(message.getRecipients(Message.RecipientType.CC));
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public String getBCC() {
		if(message != null) {
			try {
				return joinAddresses(message.getRecipients(Message.RecipientType.BCC));
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Expects the id without angle brackets and returns null when it is unknown.
	 */
	public EMLInlineAttachmentInfo getInlineAttachmentInfo(String contentId) {
		if (inlineAttachments.containsKey(contentId)) {
			return inlineAttachments.get(contentId);
		}
		return null;
	}

	public boolean hasInline() {
		return inlineAttachments.size() > 0;
	}

	// src 에 붙이기 위한 Inline File 이름 생성 
	protected String makeRelatedFilename(String filename, String partsDirPath) {
		try {
			filename = StringUtils.isEmpty(filename) ? "NONAME" : MimeUtility
					.decodeText(filename);
		} catch (Exception e) {
		}
		return partsDirPath + File.separatorChar + "eml_viewer_" + filename;
	}

	// Inline 파일은 Part에 추가 시킨다 
	// View 하면서 저장할 때 사용  
	protected void renderInlineAttachment(Part message)
			throws MessagingException {
		// The file index comes from parts.size() before renderAttachment below adds this part, so
		// successive calls get distinct names.
		try {
			LogUtils.v("EMLRenderer", "renderInlineAttachment message:"
					+ message.getContent().toString());

			String partsDirPath = contextRef.get().getCacheDir().getAbsolutePath();
			String filename = makeRelatedFilename(
					String.valueOf(parts.size()), partsDirPath);
			String contentType = message.getContentType();

			// Only image types are written out and referenced from the HTML. Other types are only
			// recorded as a part.
			if (StringUtils.startsWithIgnoreCase(contentType, "image")) {
				InputStream in = message.getInputStream();
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(filename);
					int len = 0;
					byte[] buffer = new byte[4096];
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.flush();
				} finally {
					in.close();
					if (out != null) {
						out.close();
					}
				}
				html += "<img src=\"file://" + filename + "\">";
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs even after an IOException, so the part is still recorded.
		renderAttachment(message, Part.INLINE);
	}

	// Messege Type 에 따라서 분기 
	protected void renderMessage(Part message)
			throws MimeRenderException {
		LogUtils.v("EMLRenderer", "renderMessage message:" + message);
		try {

			// A part marked as an attachment is recorded directly without its content being read.
			if (StringUtils.equalsIgnoreCase(Part.ATTACHMENT, message.getDisposition())) {
				renderAttachment(message, Part.ATTACHMENT);
			} else {
				// Base64 decoder stream content is treated as an inline attachment, raw IMAP or
				// shared-array streams as plain text, and any other type as an attachment.
				Object content = message.getContent();
				if (content instanceof MimeMultipart) {
					renderMultipart((MimeMultipart) content);
				} else if (content instanceof IMAPNestedMessage)
					renderNestedMessage((MimeMessage) content);
				else if (content instanceof MimeMessage)
					renderNestedMessage((MimeMessage) content);
				else if (content instanceof String)
					renderString((String) content, message);
				else if (content instanceof BASE64DecoderStream)
					renderInlineAttachment(message);
				else if (content instanceof IMAPInputStream ||
						 content instanceof SharedByteArrayInputStream)
					renderInputStream((InputStream) content);
				else
					renderAttachment(message, Part.ATTACHMENT);
			}
		} catch (Exception e) {
			// Any failure in a branch is wrapped here, so it travels up through the recursion to
			// the catch in render.
			throw new MimeRenderException(e);
		}
	}

	protected void renderInputStream(InputStream in) throws IOException {
		LogUtils.v("EMLRenderer", "renderInputStream");
		// Stream content has no subtype check and is always converted as plain text.
		String text = MimeStringUtils.getStringFromInputStream(in);
		html = html + MimeStringUtils.plainToHtml(text);
	}

	protected void renderString(String str, Part messagePart)
			throws MessagingException {
		LogUtils.v("EMLRenderer", "renderString");
		// text/plain is escaped into HTML. Other string subtypes, such as html, are appended
		// verbatim.
		String subType = MimeUtils.getSubType(messagePart.getContentType());

		if (StringUtils.containsIgnoreCase(subType, "plain")) {
			html += MimeStringUtils.plainToHtml(str);
		} else
			html += str;
	}

	protected void renderAttachment(Part attachment, String defaultDisposition)
			throws MessagingException {
		try {

			LogUtils.v("EMLRenderer", "renderAttachment defaultDisposition:"
					+ defaultDisposition + " message:" + attachment
					+ " content:" + attachment.getContent());

		} catch (IOException e) {
			e.printStackTrace();
		}
		// With the index equal to the size, the add appends at the end.
		int index = parts.size();
		// A missing disposition is filled in only when the part has a content id. Parts without
		// one keep a null disposition, so getAttachments lists them and render does not save them.
		if (StringUtils.isEmpty(attachment.getDisposition())
				&& StringUtils.isNotEmpty(getContentId(attachment))) {
			attachment.setDisposition(defaultDisposition);
		}
		parts.add(index, attachment);
	}

	protected void renderMultipart(MimeMultipart message)
			throws Exception {
		LogUtils.v("EMLRenderer", "renderMultipart");
		// The subtype is lowercased, and anything not matched below, including mixed, is walked as
		// mixed.
		ContentType cType = new ContentType(message.getContentType());
		String subType = StringUtils.lowerCase(cType.getSubType());

		if (StringUtils.equalsIgnoreCase("alternative", subType))
			renderMultipartAlternative(message);
		else if (StringUtils.equalsIgnoreCase("related", subType))
			renderMultipartRelated(message);
		else if (StringUtils.equalsIgnoreCase("report", subType))
			renderMultipartReport(message);
		else
			renderMultipartMixed(message);
	}

	protected void renderMultipartMixed(MimeMultipart message)
			throws Exception {
		LogUtils.v("EMLRenderer", "renderMultipartMixed");
		try {
			int partCount = message.getCount();
			for (int i = 0; i < partCount; i++) {
				renderMessage(message.getBodyPart(i));
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The first part is the root body. The rest are resources such as images referenced by cid. An
	 * empty multipart adds nothing.
	 */
	protected void renderMultipartRelated(MimeMultipart message)
			throws Exception {
		LogUtils.v("EMLRenderer", "renderMultipartRelated");
		try {
			if (message.getCount() == 0)
				return;
			renderMessage(message.getBodyPart(0));

			int partCount = message.getCount();
			for (int i = 1; i < partCount; i++) {
				renderAttachment(message.getBodyPart(i), Part.INLINE);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	protected void renderMultipartReport(MimeMultipart message) throws Exception {
		LogUtils.v("EMLRenderer", "renderMultipartReport");
		// Only a multipart that MimeUtils accepts as a delivery report gets the report banner;
		// otherwise it is walked as mixed.
		if (MimeUtils.isMultipartReport(message) == false) {
			renderMultipartMixed(message);
			return;
		}

		html += "<div class='dm__report_wrap'><h2 class='dm__report_title'>메일 전송이 정상적으로 이루어지지 못하였습니다.</h2>\n";
		try {
			// The second part is read as a header block holding the delivery status fields. If any
			// of the three fields below is missing, the generic sentence is used instead.
			Map<String, String> headers = MimeUtils.makeHeadersMapFromBody(MimeStringUtils.getStringFromInputStream((InputStream) message.getBodyPart(1).getContent()));
			String recipient = (String) headers.get("Final-Recipient");
			String status = (String) headers.get("Status");
			String arrivalDate = (String) headers.get("Arrival-Date");

			if (arrivalDate == null || recipient == null || status == null)
				throw new Exception("No status data");

			html += "<p class='dm__report_msg'>회원님께서 " + arrivalDate + " 에 " + recipient +
					" 으로 발송하신 메일이 되돌아 왔습니다.</p>\n" + "<dl><dt class='dm__report_sub_title'>반송된 이유</dt>\n" + 
					"<dd class='dm__report_sub_msg'>" + (MimeUtils.getMessageReportReason(status)) + "</dd>\n" +
					"<dt class='dm__report_sub_title'>이렇게 해보세요.</dt>\n" +
					"<dd class='dm__report_sub_msg'>" + (MimeUtils.getMessageReportHelpMessage(status)) + "</dd></dl>\n";

		} catch (Exception exception) {
			html += "<p class='dm__report_msg'>회원님께서 발송하신 메일이 되돌아 왔습니다.</p>\n";
		}

		html += "<div class='dm__report_org'>";
		// Parts 0 and 1 go inside the wrapper div and part 2 after it, so this path needs at least
		// three body parts. With fewer, getBodyPart throws and the error propagates as a
		// MimeRenderException.
		renderMessage(message.getBodyPart(0));
		renderMessage(message.getBodyPart(1));
		html += "</div></div>";
		renderMessage(message.getBodyPart(2));
	}

	/**
	 * Keeps the last text-like part until an html part is seen. [plain, html, image] picks plain,
	 * then html, then stops. [html, plain] stops at html. [plain, image] keeps plain. Nested
	 * multiparts also count, and if nothing qualifies nothing is rendered.
	 */
	protected void renderMultipartAlternative(MimeMultipart message)
			throws Exception {
		LogUtils.v("EMLRenderer", "renderMultipartAlternative");
		try {
			BodyPart bestBp = null;
			int partCount = message.getCount();
			for (int i = 0; i < partCount; i++) {
				BodyPart bp = message.getBodyPart(i);
				ContentType cType = new ContentType(bp.getContentType());

				boolean isText = false;
				if (StringUtils.equalsIgnoreCase("html",
						cType.getSubType())
						|| StringUtils.equalsIgnoreCase("plain",
								cType.getSubType())
						|| StringUtils.equalsIgnoreCase("multipart",
								cType.getPrimaryType()))
					isText = true;
				if (isText) {
					bestBp = bp;
				}
				if (bestBp != null
						&& StringUtils.equalsIgnoreCase("html",
								cType.getSubType()))
					break;
			}
			if (bestBp != null)
				renderMessage(bestBp);
		} catch (Exception e) {
			throw e;
		}
	}

	protected String makeNestedMessageHeader(MimeMessage message)
			throws MessagingException {
		StringBuffer header = new StringBuffer();

		// The opening dm__nested div is closed by makeNestedMessageFooter.
		header.append("<div class='dm__nested'>");
		header.append("<div class='dm__nested_header'>");
		header.append("--------- Original Message ---------<br>\n");

		if (ArrayUtils.getLength(message.getFrom()) > 0) {
			header.append("<b>From</b>: ");
			header.append(MimeStringUtils
					.addressesToUnicodeString((InternetAddress[]) message
							.getFrom()));
			header.append("<br>\n");
		}

		if (ArrayUtils.getLength(message.getRecipients(Message.RecipientType.TO)) > 0) {
			header.append("<b>To</b>: ");
			header.append(MimeStringUtils
					.addressesToUnicodeString((InternetAddress[]) message
							.getRecipients(Message.RecipientType.TO)));
			header.append("<br>\n");
		}

		if (ArrayUtils.getLength(message.getRecipients(Message.RecipientType.CC)) > 0) {
			header.append("<b>CC</b>: ");
			header.append(MimeStringUtils
					.addressesToUnicodeString((InternetAddress[]) message
							.getRecipients(Message.RecipientType.CC)));
			header.append("<br>\n");
		}

		if (ArrayUtils.getLength(message.getRecipients(Message.RecipientType.BCC)) > 0) {
			header.append("<b>BCC</b>: ");
			header.append(MimeStringUtils
					.addressesToUnicodeString((InternetAddress[]) message
							.getRecipients(Message.RecipientType.BCC)));
			header.append("<br>\n");
		}

		// A missing sent date is shown as " - ".
		header.append("<b>Date</b>: ").append(
				message.getSentDate() != null ? message.getSentDate()
						.toString() : " - ").append("<br>\n");
		header.append("<b>Subject</b>: ").append(message.getSubject())
				.append("<br>\n");
		header.append("</div>\n");

		return header.toString();
	}

	protected String makeNestedMessageFooter(MimeMessage message) {
		return "</div>";
	}

	protected void renderNestedMessage(MimeMessage message)
			throws Exception {
		LogUtils.v("EMLRenderer", "renderNestedMessage");
		html += makeNestedMessageHeader(message);
		// The nested message is walked as a Part, so its own multipart or text content is rendered
		// between the header and footer.
		renderMessage(message);
		html += makeNestedMessageFooter(message);

		// The disposition is set to inline when absent, so getAttachments leaves the nested
		// message out unless it was already marked otherwise.
		if (message.getDisposition() == null)
			message.setDisposition(Part.INLINE);

		renderAttachment(message, Part.INLINE);
	}

	/**
	 * Strips the angle brackets greedily, so "<img1@x>" becomes "img1@x". An empty id gives "". A
	 * Part that is not a MimeBodyPart, such as a nested MimeMessage, gives null.
	 */
	private static String getContentId(Part bp) throws MessagingException {
		if (bp instanceof MimeBodyPart) {
			String contentId = ((MimeBodyPart) bp).getContentID();
			if (StringUtils.isNotEmpty(contentId)) {
				Pattern pat = Pattern.compile("<(.*)>");
				Matcher mat = pat.matcher(contentId);
				if (mat.find())
					contentId = mat.group(1);
			} else {
				contentId = "";
			}
			return contentId;
		}

		return null;
	}

	/**
	 * seq is the caller's position number. The disposition falls back to defaultDisposition when
	 * the part has none.
	 */
	public DAttachment makeDAttachmentFromBodyPart(int seq, Part bp, String defaultDisposition)
			throws MessagingException {
		DAttachment attachment = new DAttachment();

		attachment.setSeq(seq);
		attachment.setFilename(MimeUtils.getFileName(bp));
		attachment.setSize(bp.getSize());
		attachment.setContentType(MimeUtils.getContentType(bp));
		attachment.setContentId(getContentId(bp));

		if (StringUtils.isEmpty(bp.getDisposition())) 
			attachment.setDisposition(defaultDisposition);
		else
			attachment.setDisposition(bp.getDisposition());

		return attachment;
	}

	public List<EMLAttachmentInfo> getAttachments() {
		List<EMLAttachmentInfo> attachmentList = new ArrayList<EMLAttachmentInfo>();
		for (Part part : parts) {
			try {
				// The equals check is case-sensitive. seq is taken from the list's current size,
				// so the returned items are numbered 0 to n-1 after filtering.
				if(!Part.INLINE.equals(part.getDisposition())) {
					DAttachment attachment = makeDAttachmentFromBodyPart(attachmentList.size(), part, Part.ATTACHMENT);
					attachmentList.add(new EMLAttachmentInfo(attachment, part));
				}
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
		return attachmentList;
	}
	
	/**
	 * Adds the sizes that were recorded when the list was built. Part.getSize reports -1 for an
	 * unknown size, which would lower the total.
	 */
	public long getAttachmentSize(List<EMLAttachmentInfo> attachments) {
		long totalSize = 0;
		for(EMLAttachmentInfo attachInfo : attachments) {
			totalSize += attachInfo.getAttachment().getSize();
		}
		return totalSize;
	}

	/**
	 * Pairs the attachment metadata with its source Part, so saveFile can stream the original
	 * bytes later.
	 */
	public class EMLAttachmentInfo {
		DAttachment attachment;
		Part part;

		public EMLAttachmentInfo(DAttachment attachment, Part part) {
			this.attachment = attachment;
			this.part = part;
		}

		public DAttachment getAttachment() {
			return attachment;
		}

		/**
		 * The name is passed through makeSafeFilename and then findDownloadFilename within the
		 * download directory. Returns the written path, or null when reading or writing fails.
		 */
		public String saveFile() {
			InputStream partInputStream;
			String filePath = null;

			FileOutputStream output = null;
			try {
				partInputStream = part.getInputStream();

				String downloadPath = EnvManager.getInstance().getDownloadPath();
				String filename = FileUtils.findDownloadFilename(downloadPath, FileUtils.makeSafeFilename(attachment.getFilename()));
				
				filePath = downloadPath + File.separator + filename;
				
				output = new FileOutputStream(filePath);

				int len = 0;
				byte[] buffer = new byte[4096];
				while ((len = partInputStream.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
				output.flush();
				
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (MessagingException e) {
				e.printStackTrace();
				return null;
			} finally {
			    if (output != null) {
			        try {
			        	output.close();
			        } catch(IOException e) {
			           //silently ignored
			        }
			    }
			}
			
			return filePath;
		}
	}
	
	public void downloadAll() {
		
	}
	
	public class EMLInlineAttachmentInfo {
		String contentId;
		String contentType;

		public EMLInlineAttachmentInfo(String contentId, String contentType) {
			this.contentId = contentId;
			this.contentType = contentType;
		}

		public String getImgageSrcAttr() {
			return "file:///" + contextRef.get().getCacheDir() + "/attach_tmp/" + contentId;
		}
	}

}
