/*
 * Walks a JavaMail part tree, building an HTML string in html and collecting attachment parts in
 * attachments. renderPart is the entry point: it dispatches on disposition and content to the
 * multipart, nested-message, text and inline handlers, which call back into renderPart for child
 * parts. A part's index in attachments is also its file name: addInlinePart points an img tag at
 * that name under dataDirName, and saveAttachment later writes the part's bytes to the same path
 * through writeStreamToFile. skipOutput suppresses HTML while attachments are still collected.
 * addAttachment, renderMultipart and renderText can be overridden.
 */
package app.mail.render;

import app.folder.FileUtil;
import app.folder.MailTextUtils;
import net.daum.mail.util.MimeStringUtils;
import net.daum.mail.util.MimeUtils;
import javax.mail.internet.ContentType;
import app.ui.Logger2;
import download.ProgressCallback;
import net.daum.android.mail.legacy.exception.MailWrappedException;
import unnamed.CommonUtils;

import android.text.TextUtils;

import com.sun.mail.imap.IMAPInputStream;
import com.sun.mail.imap.IMAPNestedMessage;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.PropUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParseException;
import javax.mail.Message;

import kotlin.text.StringsKt;

public abstract class BaseMimeRenderer {

    /**
     * Parts in the order they were found; a part's position is the number used as its file name
     * when it is saved.
     */
    public ArrayList attachments;
    /**
     * When true, handlers skip appending to html but still collect attachments, so indexes match
     * those of a run with output.
     */
    public boolean skipOutput;
    public String html;
    public Message session;
    public String dirName;
    public String dataDirName;
    public String urlPrefix;
    public boolean ignoreUnknownEncoding;

    /**
     * The defaults assigned first are all replaced by the arguments below. ignoreUnknownEncoding
     * is read once here from the mail.mime.ignoreunknownencoding system property and is false when
     * that property is unset.
     */
    public BaseMimeRenderer(Message session, String urlPrefix, String dirName, String dataDirName) {
        html = "";
        attachments = new ArrayList();
        this.dirName = "maildata";
        this.dataDirName = "maildata";
        this.urlPrefix = "";
        ignoreUnknownEncoding = PropUtil.getBooleanSystemProperty("mail.mime.ignoreunknownencoding", false);
        this.session = session;
        this.urlPrefix = urlPrefix;
        this.dirName = dirName;
        this.dataDirName = dataDirName;
    }

    /**
     * Leaves every field at its Java default, so html and attachments stay null until something
     * assigns them.
     */
    public BaseMimeRenderer() {}

    /**
     * Opens two divs but closes only the header one; renderNestedMessage closes the outer
     * dm__nested div after the body. From, To, CC and BCC lines appear only when that header has
     * at least one address, and the Date line shows " - " when there is no sent date.
     */
    public static String buildNestedHeader(MimeMessage message) throws MessagingException {
        StringBuilder sb = new StringBuilder("<div class='dm__nested'><div class='dm__nested_header'>--------- Original Message ---------<br>\n");
        Address[] from = message.getFrom();
        if ((from == null ? 0 : Array.getLength(from)) > 0) {
            sb.append("<b>From</b>: ");
            sb.append(TextUtils.htmlEncode(String.valueOf(MimeStringUtils.addressesToUnicodeString((InternetAddress[]) message.getFrom()))));
            sb.append("<br>\n");
        }
        Message.RecipientType toType = Message.RecipientType.TO;
        Address[] recipients = message.getRecipients(toType);
        if (recipients != null && Array.getLength(recipients) > 0) {
            sb.append("<b>To</b>: ");
            sb.append(TextUtils.htmlEncode(String.valueOf(MimeStringUtils.addressesToUnicodeString((InternetAddress[]) message.getRecipients(toType)))));
            sb.append("<br>\n");
        }
        Message.RecipientType ccType = Message.RecipientType.CC;
        Address[] recipients2 = message.getRecipients(ccType);
        if (recipients2 != null && Array.getLength(recipients2) > 0) {
            sb.append("<b>CC</b>: ");
            sb.append(TextUtils.htmlEncode(String.valueOf(MimeStringUtils.addressesToUnicodeString((InternetAddress[]) message.getRecipients(ccType)))));
            sb.append("<br>\n");
        }
        Message.RecipientType bccType = Message.RecipientType.BCC;
        Address[] recipients3 = message.getRecipients(bccType);
        if (recipients3 != null && Array.getLength(recipients3) > 0) {
            sb.append("<b>BCC</b>: ");
            sb.append(TextUtils.htmlEncode(String.valueOf(MimeStringUtils.addressesToUnicodeString((InternetAddress[]) message.getRecipients(bccType)))));
            sb.append("<br>\n");
        }
        sb.append("<b>Date</b>: ");
        sb.append(message.getSentDate() != null ? TextUtils.htmlEncode(message.getSentDate().toString()) : " - ");
        sb.append("<br>\n");
        sb.append("<b>Subject</b>: ");
        sb.append(TextUtils.htmlEncode(String.valueOf(message.getSubject())));
        sb.append("<br>\n");
        sb.append("</div>\n");
        return sb.toString();
    }

    /**
     * The result is directory, a separator, urlPrefix, then the name. An empty or null name
     * becomes NONAME, and a name that MIME decoding rejects is kept as given. For example, ("3",
     * "maildata") with an empty urlPrefix gives maildata/3 where the separator is '/'.
     */
    public final String buildFilePath(String name, String directory) {
        try {
            name = TextUtils.isEmpty(name) ? "NONAME" : javax.mail.internet.MimeUtility.decodeText(name);
        } catch (Exception unused) {
        }
        return CommonUtils.concat(new StringBuilder(directory).append(File.separatorChar), urlPrefix, name);
    }

    /**
     * Appends to the end of the list; the encoding label is not used here, so overrides can act on
     * it.
     */
    public void addAttachment(String encoding, Part part) throws MessagingException {
        ArrayList arrayList = attachments;
        arrayList.add(arrayList.size(), part);
    }

    public final void addInlinePart(Part part) throws MessagingException {
        if (!skipOutput) {
            // The size is read before addAttachment below, so it equals the index this part will
            // get. With two parts already collected, the img points at dataDirName/2 (with
            // urlPrefix), which is the path saveAttachment(2) writes.
            String path = buildFilePath(String.valueOf(attachments.size()), dataDirName);
            String contentType = part.getContentType();
            // Only image types get a tag; other inline parts are still collected.
            if (contentType != null && contentType.startsWith("image")) {
                html = CommonUtils.concat(new StringBuilder(), html, "<img src=\"", path, "\">");
            }
        }
        addAttachment("inline", part);
    }

    /**
     * Child parts reach this method again through the multipart and nested handlers, so the
     * recursion depth follows the MIME nesting.
     */
    public final void renderPart(Part part) {
        try {
            try {
                // An explicit attachment disposition wins over content type, so an attached text
                // or multipart part is never rendered inline.
                if (MailTextUtils.isSameIgnoreCase("attachment", part.getDisposition())) {
                    addAttachment("attachment", part);
                } else {
                    String contentType = part.getContentType();
                    try {
                        // Text parts are skipped entirely while skipOutput is set. Other types
                        // still run so that their attachments are collected.
                        if (MailTextUtils.isSameIgnoreCase("text", new ContentType(contentType).getPrimaryType()) && skipOutput) {
                            return;
                        }
                    } catch (Exception parseError) {
                        // an unparsable content type still gets its content rendered
                        if (!(parseError instanceof ParseException)) {
                            throw parseError;
                        }
                    }
                    // Dispatch depends on the content object. IMAP nested messages and plain
                    // MimeMessages both render as nested messages, decoded base64 streams become
                    // inline parts, and raw IMAP streams are shown as plain text. Anything else
                    // falls back to an attachment.
                    Object content = part.getContent();
                    if (content instanceof MimeMultipart) {
                        renderMultipart((MimeMultipart) content);
                    } else if (content instanceof IMAPNestedMessage) {
                        renderNestedMessage((MimeMessage) content);
                    } else if (content instanceof MimeMessage) {
                        renderNestedMessage((MimeMessage) content);
                    } else if (content instanceof String) {
                        renderText((String) content, part);
                    } else if (content instanceof BASE64DecoderStream) {
                        addInlinePart(part);
                    } else if (content instanceof IMAPInputStream) {
                        IMAPInputStream stream = (IMAPInputStream) content;
                        if (!skipOutput) {
                            html += MimeStringUtils.plainToHtml(MimeStringUtils.getStringFromInputStream(stream));
                        }
                    } else {
                        addAttachment("attachment", part);
                    }
                }
            } catch (Exception e) {
                // UnsupportedEncodingException is dropped silently, but only when
                // ignoreUnknownEncoding is set. Every other exception is logged and wrapped in
                // MailWrappedException.
                if (!(e instanceof UnsupportedEncodingException)) {
                    Logger2.error("renderer", "renderer", e);
                    throw new MailWrappedException(e);
                }
                if (!ignoreUnknownEncoding) {
                    throw new MailWrappedException(e);
                }
            }
        } catch (Throwable th) {
            // Wrapped and unchecked exceptions pass through unchanged; sneakyRethrow lets any
            // checked one escape even though this method declares none.
            throw sneakyRethrow(th);
        }
    }

    public void renderMultipart(MimeMultipart multipart) throws MessagingException {
        // The subtype is lowercased and compared without case; mixed and every other unmatched
        // subtype fall through to renderMixed.
        String lowerCase = new ContentType(multipart.getContentType()).getSubType().toLowerCase();
        if (MailTextUtils.isSameIgnoreCase("alternative", lowerCase)) {
            renderAlternative(multipart);
        } else if (MailTextUtils.isSameIgnoreCase("related", lowerCase)) {
            renderRelated(multipart);
        } else if (MailTextUtils.isSameIgnoreCase("report", lowerCase)) {
            renderReport(multipart);
        } else {
            renderMixed(multipart);
        }
    }

    public final void renderAlternative(MimeMultipart multipart) throws MessagingException {
        try {
            int count = multipart.getCount();
            Part bodyPart = null;
            // bodyPart tracks the last html, plain or multipart part seen, and the loop stops at
            // the first html part. For example, [plain, html, plain] picks index 1 and [plain,
            // multipart] picks the multipart. When no part matches, nothing is rendered.
            for (int i = 0; i < count; i++) {
                Part bodyPart2 = multipart.getBodyPart(i);
                ContentType contentType = new ContentType(bodyPart2.getContentType());
                if (MailTextUtils.isSameIgnoreCase("html", contentType.getSubType()) || MailTextUtils.isSameIgnoreCase("plain", contentType.getSubType()) || MailTextUtils.isSameIgnoreCase("multipart", contentType.getPrimaryType())) {
                    bodyPart = bodyPart2;
                }
                if (bodyPart != null && MailTextUtils.isSameIgnoreCase("html", contentType.getSubType())) {
                    break;
                }
            }
            if (bodyPart != null) {
                renderPart(bodyPart);
            }
        } catch (Exception e) {
            Logger2.error("BaseMimeRenderer", "renderMultipartAlternative", e);
            throw e;
        }
    }

    public final void renderMixed(MimeMultipart multipart) throws MessagingException {
        try {
            int count = multipart.getCount();
            for (int i = 0; i < count; i++) {
                renderPart(multipart.getBodyPart(i));
            }
        } catch (Exception e) {
            Logger2.error("BaseMimeRenderer", "renderMultipartMixed", e);
            throw e;
        }
    }

    /**
     * The first part is rendered as the body; later parts are added as inline attachments without
     * emitting any HTML for them.
     */
    public final void renderRelated(MimeMultipart multipart) throws MessagingException {
        try {
            if (multipart.getCount() == 0) {
                return;
            }
            renderPart(multipart.getBodyPart(0));
            int count = multipart.getCount();
            for (int i = 1; i < count; i++) {
                addAttachment("inline", multipart.getBodyPart(i));
            }
        } catch (Exception e) {
            Logger2.error("BaseMimeRenderer", "renderMultipartRelated", e);
            throw e;
        }
    }

    public final void renderReport(MimeMultipart multipart) throws MessagingException {
        // Multiparts that MimeUtils does not recognize as reports render like mixed multiparts.
        if (!MimeUtils.isMultipartReport(multipart)) {
            renderMixed(multipart);
            return;
        }
        // Saved so that the whole wrapper can be dropped when skipOutput is set.
        String htmlBefore = html;
        html = CommonUtils.concat(new StringBuilder(), html,
                "<div class='dm__report_wrap'><h2 class='dm__report_title'>\uba54\uc77c \uc804\uc1a1\uc774 \uc815\uc0c1\uc801\uc73c\ub85c \uc774\ub8e8\uc5b4\uc9c0\uc9c0 \ubabb\ud558\uc600\uc2b5\ub2c8\ub2e4.</h2>\n");
        try {
            // Part 1 is read as a header block. A missing Final-Recipient or Status, content that
            // is not an InputStream, or any parse error all end in the catch, which appends a
            // shorter fixed message instead.
            Map parseHeaders = MimeUtils.makeHeadersMapFromBody(MimeStringUtils.getStringFromInputStream((InputStream) (multipart.getBodyPart(1).getContent())));
            String recipient = (String) parseHeaders.get("Final-Recipient");
            String status = (String) parseHeaders.get("Status");
            String arrivalDate = (String) parseHeaders.get("Arrival-Date");
            if (recipient == null || status == null) {
                throw new Exception("No status data");
            }
            // Arrival-Date is optional; when it is absent, the sentence is built without it.
            String arrivedAt = arrivalDate == null ? "" : TextUtils.htmlEncode(arrivalDate).concat(" \uc5d0 ");
            StringBuilder sb = new StringBuilder();
            sb.append("<p class='dm__report_msg'>\ud68c\uc6d0\ub2d8\uaed8\uc11c ");
            sb.append(arrivedAt);
            sb.append(TextUtils.htmlEncode(recipient));
            sb.append(" \uc73c\ub85c \ubc1c\uc1a1\ud558\uc2e0 \uba54\uc77c\uc774 \ub418\ub3cc\uc544 \uc654\uc2b5\ub2c8\ub2e4.</p>\n<dl><dt class='dm__report_sub_title'>\ubc18\uc1a1\ub41c \uc774\uc720</dt>\n<dd class='dm__report_sub_msg'>");
            // The reason and help text come from MimeUtils, keyed on the Status value.
            sb.append(MimeUtils.getMessageReportReason(status));
            sb.append("</dd>\n");
            sb.append("<dt class='dm__report_sub_title'>\uc774\ub807\uac8c \ud574\ubcf4\uc138\uc694.</dt>\n");
            sb.append("<dd class='dm__report_sub_msg'>");
            sb.append(MimeUtils.getMessageReportHelpMessage(status));
            sb.append("</dd></dl>\n");
            html = html + sb.toString();
        } catch (Exception unused) {
            html = CommonUtils.concat(new StringBuilder(), html,
                    "<p class='dm__report_msg'>\ud68c\uc6d0\ub2d8\uaed8\uc11c \ubc1c\uc1a1\ud558\uc2e0 \uba54\uc77c\uc774 \ub418\ub3cc\uc544 \uc654\uc2b5\ub2c8\ub2e4.</p>\n");
        }
        html = CommonUtils.concat(new StringBuilder(), html, "<div class='dm__report_org'>");
        // With skipOutput, everything this method appended is discarded, so the output is
        // unchanged; parts are still rendered below for their attachments.
        if (skipOutput) {
            html = htmlBefore;
        }
        // Parts 0 and 1 go inside the report_org div. The two closing tags end that div and
        // report_wrap, so part 2 renders after the wrapper; the method expects at least three
        // parts.
        renderPart(multipart.getBodyPart(0));
        renderPart(multipart.getBodyPart(1));
        if (!skipOutput) {
            html = CommonUtils.concat(new StringBuilder(), html, "</div></div>");
        }
        renderPart(multipart.getBodyPart(2));
    }

    /**
     * The message is rendered between its header block and the closing div, then the whole message
     * is also collected as an inline attachment after its own parts.
     */
    public final void renderNestedMessage(MimeMessage message) throws MessagingException {
        if (!skipOutput) {
            html = html + buildNestedHeader(message);
        }
        renderPart(message);
        if (!skipOutput) {
            html = CommonUtils.concat(new StringBuilder(), html, "</div>");
        }
        addAttachment("inline", message);
    }

    public void renderText(String text, Part part) throws MessagingException {
        if (!skipOutput) {
            // A null subtype, or any subtype without "plain", is appended as is, so HTML bodies
            // keep their markup; plain text is converted first.
            String mailText = MimeUtils.getSubType(part.getContentType());
            if (mailText != null && mailText.contains("plain")) {
                html = html + MimeStringUtils.plainToHtml(text);
            } else {
                html = CommonUtils.concat(new StringBuilder(), html, text);
            }
        }
    }

    /**
     * Writes the attachment at index into dataDirName. An index outside the list throws.
     */
    public final void saveAttachment(int index, ProgressCallback progressCallback) throws IOException, MessagingException {
        // The stream is closed in finally even when writing fails, since writeStreamToFile does
        // not close it.
        InputStream inputStream = ((Part) attachments.get(index)).getInputStream();
        try {
            // The file name is just the decimal index, matching the path addInlinePart used for
            // the same part.
            String fileName = "" + "" + index;
            writeStreamToFile(dataDirName, fileName, inputStream, progressCallback);
        } finally {
            inputStream.close();
        }
    }

    public final void writeStreamToFile(String dirPath, String fileName, InputStream inputStream, ProgressCallback progressCallback) {
        try {
            OutputStream outputStream = null;
            File file = null;
            try {
                File dir = new File(dirPath);
                // A directory that neither exists nor can be created fails with IOException before
                // any file is touched.
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IOException();
                }
                file = new File(buildFilePath(fileName, dirPath));
                // An existing file is deleted and recreated so that the new content fully replaces
                // it.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                outputStream = new FileOutputStream(file);
                byte[] bArr = new byte[4096];
                while (true) {
                    int read = inputStream.read(bArr);
                    // read returns -1 only at end of stream; a zero-byte read just loops again.
                    if (read <= -1) {
                        break;
                    }
                    // The callback receives each chunk's byte count before that chunk is written.
                    if (progressCallback != null) {
                        progressCallback.onProgress(inputStream, read);
                    }
                    outputStream.write(bArr, 0, read);
                }
            } catch (IOException e) {
                if (file != null) {
                    FileUtil.fileSize(file);
                }
                throw e;
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (progressCallback != null) {
                    progressCallback.listener = null;
                }
            }
        } catch (Throwable th) {
            throw sneakyRethrow(th);
        }
    }

    // Throws any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves as itself; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
