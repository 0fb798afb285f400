/*
 * Walks a mail message's MIME tree recursively, appending displayable content to one HTML string
 * and collecting other parts in an ordered list whose positions double as the saved file names.
 * render and renderForAttachment both enter through renderMessage, which picks a handler by
 * disposition and by the class of the decoded content; the multipart, nested-message and related
 * handlers recurse back into renderMessage. The attachmentOnly flag is shared by every handler and
 * suppresses HTML output, so that only parts are collected. After rendering, saveText writes the
 * HTML and saveAttachment writes one collected part by its list index, both through writeStream.
 */
package net.daum.mail;

import com.sun.mail.imap.IMAPInputStream;
import com.sun.mail.imap.IMAPNestedMessage;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.PropUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

import net.daum.mail.exception.MimeRenderException;
import net.daum.mail.util.MimeStringUtils;
import net.daum.mail.util.MimeUtils;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 메일의 txt body data를 출력한다.
 * 1. 전체 내용을 재귀적으로 파싱해서 text라면 html로 붙인다.
 * 2. inline 첨부는 해당되는 부분에 이미지를 붙이고 file로 따로 저장한다.
 * 3. 그 외의 첨부는 file로 저장한다.
 */
@SuppressWarnings("deprecation")
public class MimeRendererImpl implements MimeRenderer {

	/**
	 * True only while renderForAttachment runs; handlers check it to skip HTML output and to skip
	 * text parts.
	 */
	protected boolean attachmentOnly;
	/**
	 * HTML accumulated across render calls; nothing resets it, so rendering the same instance
	 * twice appends the content again.
	 */
	protected String text = new String();
	/**
	 * A part's position in this list is the file name saveAttachment writes it under and the name
	 * inline image tags point to.
	 */
	protected List<Part> attachments = new ArrayList<Part>();
	protected String baseDir = "maildata";
	protected String cacheDir = "maildata";
	/**
	 * Prepended to every file name built by makeRelatedFilename, in both baseDir and cacheDir.
	 */
	protected String filePrefix = "";

	// 메시지를 읽을때 unknown character set 을 그냥 넘어갈 것인지
	// 예외를 던질 것인지 정한다.
	protected boolean ignoreUnknownEncoding = PropUtil.getBooleanSystemProperty(
			"mail.mime.ignoreunknownencoding", false);

	protected Message message;

	public MimeRendererImpl(Message message) {
		this.message = message;
	}
	
	public MimeRendererImpl(Message message, String filePrefix) {
		this.message = message;
		this.filePrefix = filePrefix;
	}
	
	public MimeRendererImpl(Message message, String filePrefix,
			String baseDir, String cacheDir) {
		this.message = message;
		this.filePrefix = filePrefix;
		this.baseDir = baseDir;
		this.cacheDir = cacheDir;
	}

	public void render() throws MimeRenderException {
		this.renderMessage(message);
	}
	
	/* (non-Javadoc)
	 * @see net.daum.mail.MimeRenderer#renderForAttachment()
	 */
	public void renderForAttachment() throws MimeRenderException {
		// The finally block restores normal mode even when rendering throws, so a later render
		// call still produces text.
		this.attachmentOnly = true;
		try {
			this.renderMessage(message);
		}
		finally {
			this.attachmentOnly = false;
		}
		return;
	}

	/**
	 * Parts with attachment disposition are collected before their content is read; otherwise the
	 * decoded content's class picks the handler, and any unrecognised content is collected as an
	 * attachment.
	 */
	protected void renderMessage(Part message) throws MimeRenderException {
		try {
			// 첨부의 경우
			if (StringUtils.equalsIgnoreCase(Part.ATTACHMENT,
					message.getDisposition())) {
				this.renderAttachment(message, Part.ATTACHMENT);
				return;
			}
			// 첨부 아닌 content
			if (!this.canRenderContent(message.getContentType()))
				return;
			// Decoding here can fail with UnsupportedEncodingException for an unknown charset,
			// which the catch below handles.
			Object messageContent = message.getContent();
			if (messageContent instanceof MimeMultipart) {
				this.renderMultipart((MimeMultipart) messageContent);
				return;
			}
			if (messageContent instanceof IMAPNestedMessage) {
				this.renderNestedMessage((MimeMessage) messageContent);
				return;
			}
			if (messageContent instanceof MimeMessage) {
				this.renderNestedMessage((MimeMessage) messageContent);
				return;
			}
			if (messageContent instanceof String) {
				this.renderString((String) messageContent, message);
				return;
			}
			// A base64 stream that was not decoded into a String or a multipart is handled as an
			// inline part, with an image tag when it is an image.
			if (messageContent instanceof BASE64DecoderStream) {
				this.renderInlineAttachment(message);
				return;
			}
			if (messageContent instanceof IMAPInputStream) {
				this.renderInputStream((IMAPInputStream) messageContent);
				return;
			}
			this.renderAttachment(message, Part.ATTACHMENT);
			return;
		}
		catch (Exception e) {
			// Each recursion level wraps failures in its own MimeRenderException, so an error deep
			// in a multipart arrives nested several times; with ignoreUnknownEncoding only the
			// failing part is skipped and its siblings still render.
			if (e instanceof UnsupportedEncodingException) {
				if (ignoreUnknownEncoding)
					return;
				else
					throw new MimeRenderException(e);
			}
			else
				throw new MimeRenderException(e);
		}
	}
	
	protected boolean canRenderContent(String contentType) {
		boolean processContents = true;
		try {
			ContentType ct = new ContentType(contentType);
			if(StringUtils.equalsIgnoreCase("text", ct.getPrimaryType())){
				if(this.attachmentOnly){
					processContents = false;
				}
			}
		} catch (ParseException pe){
			// Cannot get ContentType
		}
		return processContents;
	}
	
	/**
	 * The stream is read as plain text and converted to HTML; in attachment mode it is left unread
	 * and nothing is collected.
	 */
	protected void renderInputStream(IMAPInputStream messageContent)
			throws IOException {
		if (!this.attachmentOnly) { 
			String body = MimeStringUtils.getStringFromInputStream(messageContent);
			this.text += MimeStringUtils.plainToHtml(body);
		}
		return;
	}

	protected void renderInlineAttachment(Part part) throws MessagingException {
		if(!this.attachmentOnly){
			// The name uses the current list size, which is exactly the index renderAttachment
			// below gives this part, so the img src matches the path saveAttachment writes: with
			// two parts already collected the tag points to cacheDir, separator, prefix and 2.
			// Non-image parts get no tag but are still collected.
			String filename = this.makeRelatedFilename(String.valueOf(attachments.size()), cacheDir);
			if(StringUtils.startsWithIgnoreCase(part.getContentType(), "image")){
				this.text += "<img src=\"" + filename + "\">";
			}
		}
		this.renderAttachment(part, Part.INLINE);
		return;
	}

	/**
	 * Joins dir, the separator, filePrefix and the MIME-decoded name; an empty name becomes
	 * NONAME, and a name that fails to decode is used as given.
	 */
	protected String makeRelatedFilename(String filename, String dir) {
		String name;
		try {
			name = StringUtils.isEmpty(filename) ? "NONAME" : MimeUtility.decodeText(filename);
		}
		catch (Exception e) {
			name = filename;
		}
		return dir + File.separatorChar + this.filePrefix + name;
	}

	/**
	 * Only the part is stored, so inline and attachment parts share one list and one numbering.
	 */
	protected void renderAttachment(Part part, String disposition)
			throws MessagingException {
		int index = attachments.size();
		attachments.add(index, part);
	}

	/**
	 * Subtypes containing plain are converted to HTML; any other subtype, such as html, is
	 * appended verbatim.
	 */
	protected void renderString(String messageContent, Part message)
			throws MessagingException {
		if (!this.attachmentOnly) {
			String subType = MimeUtils.getSubType(message.getContentType());
			if (StringUtils.containsIgnoreCase(subType, "plain"))
				this.text += MimeStringUtils.plainToHtml(messageContent);
			else
				this.text += messageContent;
		}
		return;
	}

	/**
	 * Any subtype other than alternative, related or report, for example mixed or signed, renders
	 * every child in order.
	 */
	protected void renderMultipart(MimeMultipart messageContent)
			throws Exception {
		ContentType contentType = new ContentType(messageContent
				.getContentType());
		String subType = StringUtils.lowerCase(contentType.getSubType());
		if (StringUtils.equalsIgnoreCase("alternative", subType))
			this.renderMultipartAlternative(messageContent);
		else if (StringUtils.equalsIgnoreCase("related", subType))
			this.renderMultipartRelated(messageContent);
		else if (StringUtils.equalsIgnoreCase("report", subType))
			this.renderMultipartReport(messageContent);
		else
			this.renderMultipartMixed(messageContent);
		return;
	}

	protected void renderMultipartMixed(MimeMultipart messageContent)
			throws Exception {
		try {
			int partCount = messageContent.getCount();
			for (int i = 0; i < partCount; i++) {
				BodyPart bodyPart = messageContent.getBodyPart(i);
				this.renderMessage(bodyPart);
			}
		}
		catch (Exception e) {
			throw e;
		}
		return;
	}

	/**
	 * multipart/related 의 경우 body(html)를 먼저 그리고 body안에 포함된 inline 첨부를 렌더링한다.
	 * 
	 * @param messageContent
	 * @throws Exception
	 */
	protected void renderMultipartRelated(MimeMultipart messageContent)
			throws Exception {
		try {
			if (messageContent.getCount() == 0)
				return;
			// The first part is rendered as the body; the remaining parts are only collected as
			// inline parts and emit no img tags of their own.
			Part body = messageContent.getBodyPart(0);
			this.renderMessage(body);
			int partCount = messageContent.getCount();
			for (int i = 1; i < partCount; i++) {
				BodyPart part = messageContent.getBodyPart(i);
				this.renderAttachment(part, Part.INLINE);
			}
		}
		catch (Exception e) {
			throw e;
		}
		return;
	}

	/**
	 * multipart/report 타입의 메시지를 composite 형태로 변경한다. header, man
	 * body, 본문을 모두 가진 컨테이너 div 최상위 우측 body의 첨부 문서 번역판 파싱되지 않는 경우 본문 그대로 출력
	 * 
	 * @param messageContent
	 *            multipart/report 타입의 메시지
	 * @throws Exception
	 */
	protected void renderMultipartReport(MimeMultipart messageContent)
			throws Exception {
		if (!MimeUtils.isMultipartReport(messageContent)) {
			// treat as multipart/mixed
			this.renderMultipartMixed(messageContent);
			return;
		}
		this.text += "<div class='dm__report_wrap'><h2 class='dm__report_title'>메일 전송이 정상적으로 이루어지지 못하였습니다.</h2>\n";
		try {
			// Part 1 is read as a raw stream and parsed into header fields. A missing field,
			// content that is not a stream or any parse error lands in the catch, which writes the
			// generic bounce sentence instead of the detailed one.
			Map<String, String> result = MimeUtils
					.makeHeadersMapFromBody(MimeStringUtils
							.getStringFromInputStream((InputStream) messageContent
									.getBodyPart(1).getContent()));
			String recipient = result.get("Final-Recipient");
			String status = result.get("Status");
			String date = result.get("Arrival-Date");
			if (date == null || recipient == null || status == null)
				throw new Exception("No status data");
			// Date and recipient come from the bounce report and are HTML-escaped; the reason and
			// help texts come from MimeUtils by status and are inserted unescaped.
			this.text += "<p class='dm__report_msg'>회원님께서 "
					+ StringEscapeUtils.escapeHtml(date)
					+ " 에 "
					+ StringEscapeUtils.escapeHtml(recipient)
					+ " 으로 발송하신 메일이 되돌아 왔습니다.</p>\n<dl><dt class='dm__report_sub_title'>반송된 이유</dt>\n"
					+ "<dd class='dm__report_sub_msg'>"
					+ MimeUtils.getMessageReportReason(status) + "</dd>\n"
					+ "<dt class='dm__report_sub_title'>이렇게 해보세요.</dt>\n"
					+ "<dd class='dm__report_sub_msg'>"
					+ MimeUtils.getMessageReportHelpMessage(status) + "</dd></dl>\n";
		}
		catch (Exception e) {
			this.text += "<p class='dm__report_msg'>회원님께서 발송하신 메일이 되돌아 왔습니다.</p>\n";
		}
		// Parts 0 and 1 render inside the original-message box. The closing tags end both that box
		// and the wrapper opened above, and part 2 renders after them, outside the report.
		this.text += "<div class='dm__report_org'>";
		this.renderMessage(messageContent.getBodyPart(0));
		this.renderMessage(messageContent.getBodyPart(1));
		this.text += "</div></div>";
		this.renderMessage(messageContent.getBodyPart(2));
		return;
	}

	protected void renderMultipartAlternative(MimeMultipart messageContent)
			throws Exception {
		try {
			int length = messageContent.getCount();
			BodyPart preferred = null;
			// Each later html, plain or multipart child replaces the previous choice, and the scan
			// stops at the first html child. For example, [plain, html] and [html, plain] both
			// pick html, while [plain, image] picks plain. Only the chosen child is rendered; the
			// others are neither shown nor collected.
			for (int i = 0; i < length; i++) {
				BodyPart bodyPart = messageContent.getBodyPart(i);
				ContentType bodyPartContentType = new ContentType(bodyPart
						.getContentType());
				boolean preferable = StringUtils.equalsIgnoreCase("html",
						bodyPartContentType.getSubType())
						|| StringUtils.equalsIgnoreCase("plain",
								bodyPartContentType.getSubType())
						|| StringUtils.equalsIgnoreCase("multipart",
								bodyPartContentType.getPrimaryType());
				if (preferable)
					preferred = bodyPart;
				if (preferred != null && StringUtils.equalsIgnoreCase("html",
						bodyPartContentType.getSubType()))
					break;
			}
			if (preferred != null)
				this.renderMessage(preferred);
			return;
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * nested message인 경우 헤더를 붙이고, 메시지 자체를 처리한다. 이 메시지는 accending에 snip된 내용안의 메시지가
	 * 그대로 attach되는 항목이기 때문에 message 첨부파일도 달아줘야 한다.
	 * 
	 * @param messageContent
	 */
	protected void renderNestedMessage(MimeMessage messageContent)
			throws Exception {
		// The header opens a dm__nested div that only the footer closes, so the two are written as
		// a pair; in attachment mode neither is written.
		if (!this.attachmentOnly) {
			String header = this.makeNestedMessageHeader(messageContent);
			this.text += header;
		}
		this.renderMessage(messageContent);
		if (!this.attachmentOnly) {
			String footer = this.makeNestedMessageFooter(messageContent);
			this.text += footer;
		}
		// The nested message itself is collected after its own parts, so its index follows any
		// attachments found inside it.
		this.renderAttachment(messageContent, Part.INLINE);
		return;
	}

	/**
	 * Each address line appears only when that header has at least one address; the sent date
	 * falls back to " - " and the subject is HTML-escaped.
	 */
	protected String makeNestedMessageHeader(MimeMessage messageContent)
			throws MessagingException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div class='dm__nested'>");
		sb.append("<div class='dm__nested_header'>");
		sb.append("--------- Original Message ---------<br>\n");
		if (ArrayUtils.getLength(messageContent.getFrom()) > 0) {
			sb.append("<b>From</b>: ");
			sb.append(MimeStringUtils
					.addressesToUnicodeString((InternetAddress[]) messageContent
							.getFrom()));
			sb.append("<br>\n");
		}
		if (ArrayUtils.getLength(messageContent
				.getRecipients(Message.RecipientType.TO)) > 0) {
			sb.append("<b>To</b>: ");
			sb.append(MimeStringUtils
					.addressesToUnicodeString((InternetAddress[]) messageContent
							.getRecipients(Message.RecipientType.TO)));
			sb.append("<br>\n");
		}
		if (ArrayUtils.getLength(messageContent
				.getRecipients(Message.RecipientType.CC)) > 0) {
			sb.append("<b>CC</b>: ");
			sb.append(MimeStringUtils
					.addressesToUnicodeString((InternetAddress[]) messageContent
							.getRecipients(Message.RecipientType.CC)));
			sb.append("<br>\n");
		}
		if (ArrayUtils.getLength(messageContent
				.getRecipients(Message.RecipientType.BCC)) > 0) {
			sb.append("<b>BCC</b>: ");
			sb.append(MimeStringUtils
					.addressesToUnicodeString((InternetAddress[]) messageContent
							.getRecipients(Message.RecipientType.BCC)));
			sb.append("<br>\n");
		}
		sb.append("<b>Date</b>: ")
				.append((messageContent.getSentDate() != null ? messageContent
						.getSentDate().toString() : " - ")).append("<br>\n");
		sb.append("<b>Subject</b>: ").append(StringEscapeUtils.escapeHtml(messageContent.getSubject()))
				.append("<br>\n");
		sb.append("</div>\n");
		return sb.toString();
	}

	protected String makeNestedMessageFooter(MimeMessage messageContent) {
		StringBuffer sb = new StringBuffer();
		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * Encodes text with the platform default charset and writes it under baseDir as the prefixed
	 * name message.
	 */
	public void saveText() throws IOException {
		this.writeStream(this.baseDir, "message", new ByteArrayInputStream(
				this.text.getBytes()));
	}

	/**
	 * Closing the CipherOutputStream inside writeStream writes the final cipher block, so the
	 * encrypted file is complete only after writeStream returns.
	 */
	public void saveText(Cipher cipher) throws IOException {
		this.writeStream(this.baseDir, "message.enc",
				new ByteArrayInputStream(this.text.getBytes()), cipher);
	}

	/**
	 * index is the part's position in attachments, matching the name used in inline img tags; the
	 * part's stream is closed even when writing fails.
	 */
	public void saveAttachment(int index) throws Exception {
		InputStream buffer = this.attachments.get(index).getInputStream();
		String filename = String.valueOf(index);
		try {
			this.writeStream(this.cacheDir, filename, buffer);
		}
		finally {
			buffer.close();
		}
	}

	private void writeStream(String fileDir, String filename, InputStream stream)
			throws IOException {
		this.writeStream(fileDir, filename, stream, null);
		return;
	}
	
	/**
	 * Creates the directory when needed, then copies the stream in 4096-byte chunks until read
	 * returns -1; an existing file is overwritten because FileOutputStream truncates it.
	 */
	private void writeStream(String fileDir, String filename, InputStream stream, Cipher cipher)
			throws IOException {
		OutputStream output = null;
		try {
			ensureDirectory(fileDir);
			File outputFile = new File(this.makeRelatedFilename(filename,
					fileDir));
			outputFile.createNewFile();
			output = cipher == null ? new FileOutputStream(outputFile) : new CipherOutputStream(new FileOutputStream(outputFile), cipher);
			byte[] b = new byte[4096];
			while (true) {
				int len = stream.read(b);
				if (len < 0)
					break;
				output.write(b, 0, len);
			}
		}
		catch (IOException e) {
			throw e;
		}
		finally {
			// Closing flushes the file and, for a CipherOutputStream, finishes the encryption.
			if (output != null)
				output.close();
		}
		return;
	}
	
	private static void ensureDirectory(String dirName) throws IOException {
		File dir = new File(dirName);
		if (dir.exists())
			return;
		// mkdirs also creates missing parent directories; if it fails, an IOException with no
		// message is thrown.
		if (!dir.mkdirs())
			throw new IOException();
	}

	/* (non-Javadoc)
	 * @see net.daum.mail.MimeRenderer#getText()
	 */
	public String getText() {
		return text;
	}

	/* (non-Javadoc)
	 * @see net.daum.mail.MimeRenderer#getMessage()
	 */
	public Message getMessage() {
		return message;
	}

	/* (non-Javadoc)
	 * @see net.daum.mail.MimeRenderer#getAttachments()
	 */
	public List<Part> getAttachments() {
		// Returns the live list, so callers see, and can change, the collected parts and their
		// numbering.
		return attachments;
	}
	
}
