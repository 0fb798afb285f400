/*
 * Builds an outgoing MIME message from a WriteEntity, then either sends it over SMTP, appends it
 * to the drafts folder, or appends it to a self folder. The constructor may refresh a Gmail OAuth2
 * token, then creates one JavaMail Session and an empty MimeMessage that send() fills with
 * headers, quoted messages, attachments and an HTML body. While the message is built, totalSize
 * collects an estimated encoded size. The progress listener compares bytesWritten against that
 * estimate during Transport.send. Every send path ends with closeManager in a finally block, and
 * the static checkConnection reuses createSession to test server settings without sending
 * anything.
 */
package net.daum.android.solmail.send;

import android.content.Context;
import android.text.TextUtils;

import com.google.oauth2.OAuth2Authenticator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.activation.android.DataHandler;
import javax.activation.android.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.WriteListener;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.account.GoogleAccountHelper;
import net.daum.android.solmail.address.BubbleAddressItem;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.RecentAddressDAO;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.FileItem;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.model.folder.DraftsFolder;
import net.daum.android.solmail.model.folder.SelfFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.AccountUtils;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.MimeUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.mail.MailSecurity;
import net.daum.mf.common.BuildSettings;

import org.apache.commons.lang.StringUtils;

public class SMTPSender extends AbstractSender {
    private static final String LOG_TAG = SMTPSender.class.getSimpleName();

    public static final String PROTOCOL = "smtp";

    public static final String ENCODING_UTF8 = "utf-8";

    /**
     * The single message built by send(); renderCommandMessages also writes In-reply-to and
     * References onto it, and appendToFolder uploads this same object.
     */
    private MimeMessage message;

    /**
     * Created once in the constructor and reused so quoted messages in renderCommandMessages are
     * built against the same session properties.
     */
    private Session session;

    /**
     * Estimated wire size: serialized header bytes plus base64 estimates of the HTML text and of
     * each attached file; used only as the progress total.
     */
    private int totalSize;

    /**
     * Running sum of the counts reported by the write listener; nothing in this class resets it.
     */
    private int bytesWritten;

    // progress notification 변경 인터벌
    private int progressIntervalMillis = 100;

    /**
     * Zero means no progress notification has been shown yet, which makes the first write always
     * notify.
     */
    private long lastProgressTime = 0;

    /**
     * Requires the account resolved by the superclass; a null account aborts construction with
     * UnknownError before any session exists.
     */
    public SMTPSender(Context context, WriteEntity entity) throws MessagingException {
        super(context, entity);
        if (account == null) {
            throw new UnknownError();
        }
        // For Gmail with OAuth2, the token is refreshed and the account reloaded first, because
        // createSession copies the SMTP password (the token) into the session at creation time.
        if (account.getServiceProvider() == MailServiceProvider.GMAIL
                && account.getSmtpSecurity().equals(MailSecurity.OAUTH2.getValue())) {
            boolean result = GoogleAccountHelper.refreshAccessToken(context, account);
            if (result) {
                account.refresh(context);
            }
        }
        // Must run after the refresh above; a session built earlier would keep the old token in
        // its properties and authenticator.
        this.session = createSession(account);

        message = new MimeMessage(session);

        // 빈 멀티파트 업로드 문제
        System.setProperty("mail.mime.multipart.allowempty", "true");
    }

    @Override
    public void send() throws Exception {
        try {
            // Only the first parsed address becomes From, even if the entity's from string holds
            // several.
            message.setFrom(parseFirstAddress(getEntity().getFrom()));

            addRecipients(message, getEntity().getTo(), RecipientType.TO);
            addRecipients(message, getEntity().getCc(), RecipientType.CC);
            addRecipients(message, getEntity().getBcc(), RecipientType.BCC);

            // Addresses are parsed again only to count them; a null array counts as 0. For
            // example, one To plus one Cc gives 2, which is more than 1, so "Y" is logged.
            InternetAddress[] toAddressArr = parseAddresses(getEntity().getTo());
            InternetAddress[] ccAddressArr = parseAddresses(getEntity().getCc());
            InternetAddress[] bccAddressArr = parseAddresses(getEntity().getBcc());

            boolean isMultiRecipient = ((toAddressArr != null ? toAddressArr.length : 0)
                    + (ccAddressArr != null ? ccAddressArr.length : 0)
                    + (bccAddressArr != null ? bccAddressArr.length : 0)) > 1 ? true : false;
            TrackedLogManager.sendEvent("MAIN_MANGO",
                    TrackedLogManager.EventCategory.WRITE,
                    TrackedLogManager.EventName.SEND_MULTI_RECIPIENT, isMultiRecipient ? "Y"
                            : "N", null);

            message.setSubject(getEntity().getSubject());
            message.setSentDate(new Date());

            // Reply-To is always the account's own address and name, independent of the From value
            // set above.
            message.setReplyTo(new Address[] {
                new InternetAddress(account.getEmail(), account.getName())
            });

            // Measured before any content is set, so this reflects the headers only; if
            // serialization throws, getMessageSize returns 0 and nothing is added.
            totalSize += getMessageSize(message);

            // Starts with the default mixed subtype; renderCommandMessages switches it to related
            // when it adds inline images from quoted messages.
            MimeMultipart parent = new MimeMultipart();
            StringBuffer text = new StringBuffer();

            // Quoted messages are rendered first into text; the new body is inserted in front of
            // them later, so the reply text comes before the quoted content.
            if (!TextUtils.isEmpty(entity.getCommandMessageIds())) {
                String mailRefText = renderCommandMessages(parent);
                text.append(mailRefText);
            }

            List<FileItem> attachFileItems = entity.getAttachFileItems();
            MimeMultipart related = null;
            // If parent has become related and there are file attachments, the files go into a
            // second multipart that later wraps parent. Example: one quoted inline image plus one
            // file gives outer [parent(html, image), file] instead of mixing the file into the
            // related part.
            ContentType contentType = new ContentType(parent.getContentType());
            String subType = StringUtils.lowerCase(contentType.getSubType(), Locale.ENGLISH);
            if ("related".equals(subType) && attachFileItems != null && attachFileItems.size() > 0) {
                related = new MimeMultipart();
                addAttachments(related);

            } else {
                addAttachments(parent);
            }

            // The body goes at position 0, ahead of the quoted text; the size estimate uses the
            // character count, not the UTF-8 byte count.
            text.insert(0, getHtmlBody());
            totalSize += getBase64Size(text.length());

            // Any inline image or attachment forces a multipart with the HTML part first; with no
            // parts, the message itself carries the HTML as a single part.
            if (parent.getCount() > 0) {
                BodyPart messagePart = new MimeBodyPart();
                messagePart.setText(text.toString());
                setHtmlHeaders((Part) messagePart);
                parent.addBodyPart(messagePart, 0);
                // The outer multipart is used only when it actually received attachments; then
                // parent is nested as its first part.
                if (related != null && related.getCount() > 0) {
                    BodyPart relatedPart = new MimeBodyPart();
                    relatedPart.setContent(parent);
                    related.addBodyPart(relatedPart, 0);
                    message.setContent(related);
                } else {
                    message.setContent(parent);
                }
            } else {
                message.setText(text.toString());
                setHtmlHeaders((Part) message);
            }

            // Draft path: saveChanges updates the headers before upload, a missing drafts folder
            // is created locally, and nothing is sent over SMTP. A null append result is reported
            // as UnknownError.
            if (getEntity().isDraft()) {
                LogUtils.i(LOG_TAG, "[send] draft");
                // 임시저장일 때
                message.saveChanges();
                SFolder folder = FolderDAO.getInstance().getFolder(getContext(),
                        getEntity().getAccountId(), DraftsFolder.class);
                if (folder == null) {
                    // 임시메일함이 없음
                    folder = SFolderUtils.createFolder(FolderDAO.getInstance()
                            .getWritableDatabase(getContext()), getEntity().getAccountId(),
                            DraftsFolder.class);
                }
                showOnGoingNotification(3);
                Message[] msgs = appendToFolder(folder);
                if (msgs != null) {
                    LogUtils.i(LOG_TAG, "[send] save to draft success");
                } else {
                    throw new UnknownError();
                }
                return;
            }

            showOnGoingNotification(3);

            // Self-send path: the method returns only if a self folder exists and the append
            // returned messages; otherwise execution falls through to a normal SMTP send.
            if (getEntity().isToMe()) {
                LogUtils.i(LOG_TAG, "[send] toME");

                message.saveChanges();

                SFolder folder = FolderDAO.getInstance().getFolder(getContext(),
                        getEntity().getAccountId(), SelfFolder.class);
                if (folder != null) {
                    Message[] msgs = appendToFolder(folder);
                    if (msgs != null) {
                        LogUtils.i(LOG_TAG, "[send] save to me success");

                        return;
                    }
                }
            } else {
                LogUtils.i(LOG_TAG, "[send] normal");
            }

            // progress notification
            if (totalSize > 0) {
                // With a size estimate, each write adds to bytesWritten, but the notification is
                // redrawn at most once per progressIntervalMillis (100 ms). The first write always
                // redraws because lastProgressTime is still 0.
                Transport.send(message, new WriteListener() {
                    public final void start() {
                    }

                    public final void write(long count) {
                        long now = System.currentTimeMillis();
                        bytesWritten += count;
                        if (lastProgressTime == 0 || now - lastProgressTime > progressIntervalMillis) {
                            showOnGoingNotificationProgress(totalSize, bytesWritten);
                            lastProgressTime = now;
                        }
                    }

                    public final void end() {
                    }
                });
            } else {
                // Without a size estimate there is no total to show progress against, so no
                // listener is attached.
                Transport.send(message);
            }

            // save to sent folder
            if (account.getSettings().isSaveSentFolder()) {
                // A copy is appended to the sent folder only when the account setting asks for it
                // and AccountUtils.isAutoSaveSMTP is false for the account. The recent-address
                // update below sits inside the same branch.
                if (!AccountUtils.isAutoSaveSMTP(account)) {
                    showOnGoingNotification(6);
                    // Errors here are logged and swallowed, because the message has already been
                    // delivered and must not be reported as failed.
                    try {
                        SFolder folder = FolderDAO.getInstance().getFolder(getContext(),
                                account.getId(), SentFolder.class);

                        if (folder == null) {
                            // 보낸메일함이 없음
                            folder = SFolderUtils.createFolder(FolderDAO.getInstance()
                                    .getWritableDatabase(getContext()), getEntity().getAccountId(),
                                    SentFolder.class);
                        }
                        if (folder != null) {
                            appendToFolder(folder);
                        }
                    } catch (Throwable e) {
                        // 보낸메일함 저장에 실패해도 가능한한 메일은 보내도록 한다.
                        LogUtils.makeCrashReport(LOG_TAG, "[send] Failed to save sent message", e);
                    }

                    // Recipients are read back from the sent message, decoded to display strings,
                    // turned into bubble items and stored as recent addresses. A
                    // MessagingException is only printed.
                    try {
                        String toAddresses = SMTPSender.formatAddresses(message
                                .getRecipients(RecipientType.TO));
                        String ccAddresses = SMTPSender.formatAddresses(message
                                .getRecipients(RecipientType.CC));
                        String bccAddresses = SMTPSender.formatAddresses(message
                                .getRecipients(RecipientType.BCC));

                        List<BubbleAddressItem> bubbleAddressList = MessageUtils
                                .makeBubbleAddressItem(toAddresses);
                        bubbleAddressList.addAll(MessageUtils.makeBubbleAddressItem(ccAddresses));
                        bubbleAddressList.addAll(MessageUtils.makeBubbleAddressItem(bccAddresses));

                        if (bubbleAddressList.size() > 0) {
                            RecentAddressDAO.getInstance().addRecentAddressList(context,
                                    bubbleAddressList);
                        }
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            // Runs on every exit, including the early draft and self-send returns and any
            // exception.
            LogUtils.i(LOG_TAG, "[send] smtp sender finish");
            closeManager();
        }
    }

    /**
     * Decodes each address with MimeUtility.decodeText, so RFC 2047 encoded names become readable,
     * then joins the results with commas and drops the trailing one. Two addresses give "a@x,b@y";
     * a null array gives "". An address that fails to decode is left out.
     */
    private static String formatAddresses(Address[] address) {
        if (address != null) {
            String str = "";
            for (Address addr : address) {
                try {
                    str += MimeUtility.decodeText(addr.toString());

                    str += ",";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return str.substring(0, str.length() - 1);
        }
        return "";
    }

    /**
     * Serializes the message into memory and returns the byte count; any Throwable yields 0.
     */
    private static int getMessageSize(MimeMessage message) {
        int size = 0;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            message.writeTo(out);
            size = out.size();
            out.close();
        } catch (Throwable t) {
        }
        return size;
    }

    // base64 인코딩 후 크기 (76자마다 CRLF 포함)
    private static int getBase64Size(int size) {
        // Rounds the length up to whole 4-character base64 groups, using integer math. For 10
        // bytes: (9/3)*4+4 = 16. For 1000 bytes: 333*4+4 = 1336.
        size = (size - 1) / 3 * 4 + 4;
        // Adds a CRLF (2 bytes) for each full 76-character line. 1336/76 = 17 lines, so the result
        // is 1336+34 = 1370; 16 has no full line and stays 16.
        return size + (size / 76 * 2);
    }

    /**
     * Reads a comma-separated list of quoted message ids from the entity. Each readable inline
     * image is added to parent, and the text rendered by TransMimeRenderer for every quoted
     * message is returned as concatenated text.
     */
    private String renderCommandMessages(MimeMultipart parent) throws Exception {
        StringBuffer text = new StringBuffer();
        String[] commandMessageIdArr = TextUtils.split(entity.getCommandMessageIds(), ",");
        // Nothing is rendered unless there is an attach message id or more than one command id; a
        // single id with no attach message returns an empty string.
        if (commandMessageIdArr == null
                || (entity.getAttachMessageId() == 0 && commandMessageIdArr.length <= 1)) {
            return text.toString();
        }

        for (int i = 0; i < commandMessageIdArr.length; i++) {
            // Ids must be numeric, because a NumberFormatException propagates out of send(). A
            // zero id is skipped entirely.
            long commandMessageId = Long.parseLong(commandMessageIdArr[i]);
            if (commandMessageId == 0) {
                continue;
            }
            SMessage commandMsg = MessageDAO.getInstance().getMessage(getContext(),
                    commandMessageId);
            // Threading headers come only from the entry at index 0; if that entry is 0 it is
            // skipped by the continue above, and neither header is set.
            if (i == 0) { // 최소한 1개의 메시지가 전송될 메시지에 Reference 에 등록 될 메시지의 in-reply-to 설정
                message.setHeader("In-reply-to", commandMsg.getMsgId());
                message.setHeader("References",
                        MimeUtils.makeReferences(commandMsg.getMsgId(), commandMsg.getReferences()));
            }
            // A separate message holds the quoted message's From, To, date and subject so the
            // renderer can produce its header block; this message is never sent.
            MimeMessage msg = new MimeMessage(session);
            msg.setFrom(parseFirstAddress(commandMsg.getFrom()));

            addRecipients(msg, commandMsg.getTo(), RecipientType.TO);

            msg.setSentDate(new Date(commandMsg.getSentDate()));
            msg.setSubject(commandMsg.getSubject());

            List<DAttachment> attachmentList = MessageDAO.getInstance().getAttachments(getContext(),
                    commandMsg);
            // Inline images that are not yet on disk are downloaded through the owning account's
            // sync manager, and the list is re-read so the paths and download state are current.
            if (MessageUtils.hasNotDownloadedInlineAttachment(getContext(), attachmentList)) {
                // 인라인 이미지가 있고, 다운로드 되어 있지 않으면 다운로드
                SFolder folder = FolderDAO.getInstance().getFolder(getContext(),
                        commandMsg.getFolderId());
                showOnGoingNotification(2);
                getSyncManager(AccountManager.getInstance().getAccount(folder.getAccountId()))
                        .downloadAllInlineImageAttachments(getContext(), folder, commandMsg);
                attachmentList = MessageDAO.getInstance().getAttachments(getContext(), commandMsg);
            }

            // 인라인 이미지만 추가
            for (DAttachment attachment : attachmentList) {
                // Only inline attachments are carried over; regular attachments of quoted messages
                // are not included.
                if (!attachment.isInline()) {
                    continue;
                }
                if (DAttachment.isDownloaded(getContext(), attachment)) {
                    BodyPart bodyPart = new MimeBodyPart();

                    String attachPath = attachment.getPath(context);
                    File file = new File(attachPath);
                    if (file.canRead()) {
                        FileDataSource fileDataSource = new FileDataSource(attachPath);

                        bodyPart.setDataHandler(new DataHandler(fileDataSource));
                        // The Content-ID is wrapped in angle brackets so cid: references in the
                        // quoted HTML resolve to this part.
                        bodyPart.setHeader("Content-ID", "<" + attachment.getContentId() + ">");
                        bodyPart.setHeader("Content-Type", attachment.getContentType());

                        // The filename is B-encoded as UTF-8; if encoding fails, the raw filename
                        // is used.
                        String attachName = attachment.getFilename();
                        try {
                            attachName = MimeUtility.encodeText(attachment.getFilename(),
                                    ENCODING_UTF8, "B");
                        } catch (UnsupportedEncodingException e) {
                        }

                        bodyPart.setFileName(attachName);
                        bodyPart.setDisposition(attachment.getDisposition());

                        parent.addBodyPart(bodyPart);
                        // Any inline image switches parent to related, which send() then checks to
                        // decide where file attachments go.
                        parent.setSubType("related");
                    }
                }
            }

            msg.setText(MessageUtils.getText(getContext(), commandMsg));

            // setText marks the part text/plain; setHtmlHeaders overrides that so the quoted text
            // is treated as HTML.
            setHtmlHeaders((Part) msg);
            TransMimeRenderer render = new TransMimeRenderer(msg);
            render.render();
            text.append(render.getText());
        }
        return text.toString();
    }

    /**
     * Each file becomes an application/octet-stream part with base64 transfer encoding and
     * attachment disposition, with its data supplied by FileItemDataSource.
     */
    private void addAttachFiles(Multipart multipart, List<FileItem> fileList) throws Exception {
        for (FileItem item : fileList) {
            // 파일 붙이기
            BodyPart filePart = new MimeBodyPart();
            filePart.setDataHandler(new DataHandler(new FileItemDataSource(item)));

            // Only used to measure the file; File.length returns 0 for a missing file, so a
            // missing file adds just the 4-byte minimum estimate.
            File file = new File(item.getPath());
            String encodedFileName = item.getName();

            String octetStreamContentType = "application/octet-stream";
            String contentTransferEncodingBase64 = "base64";

            filePart.setHeader("Content-Type", octetStreamContentType);
            filePart.setHeader("Content-Transfer-Encoding", contentTransferEncodingBase64);

            try {
                // The name is NFC-normalized before B-encoding, so decomposed Unicode names are
                // encoded in their composed form; if encoding fails, the plain name is kept.
                encodedFileName = MimeUtility.encodeText(
                        SStringUtils.normalizeToNFC(encodedFileName), ENCODING_UTF8, "B");
            } catch (UnsupportedEncodingException ignore) {
            }

            LogUtils.i(LOG_TAG, "[send] attachFiles:" + encodedFileName);
            filePart.setFileName(encodedFileName);
            filePart.setDisposition(Part.ATTACHMENT);
            multipart.addBodyPart(filePart);

            totalSize += (getBase64Size((int) file.length()));
        }
    }

    /**
     * Handles attachments taken from an existing stored message, identified by that message's id
     * and a list of attachment ids.
     */
    private void addAttachmentsById(Multipart multipart, long attachMessageId,
            List<Long> attachemntIdList) throws Exception {
        // A zero message id or an empty lookup result means nothing is added.
        if (attachMessageId == 0)
            return;

        List<DAttachment> attachmentList = MessageDAO.getInstance()
                .getAttachmentsByIdList(getContext(), attachMessageId, attachemntIdList);

        if (attachmentList == null || attachmentList.size() <= 0)
            return;

        SMessage attachMessage = MessageDAO.getInstance().getMessage(getContext(), attachMessageId);

        SFolder folder = FolderDAO.getInstance().getFolder(getContext(),
                attachMessage.getFolderId());
        showOnGoingNotification(2);
        // Downloads the attachments through the sync manager of the message's own account, then
        // queries them again so download state and paths reflect the result.
        getSyncManager(AccountManager.getInstance().getAccount(attachMessage.getAccountId()))
                .downloadAttachments(getContext(), folder, attachMessage, attachmentList);
        attachmentList = MessageDAO.getInstance().getAttachmentsByIdList(getContext(),
                attachMessageId, attachemntIdList);
        List<FileItem> fileItem = new ArrayList<FileItem>();

        for (DAttachment attachment : attachmentList) {
            // Only attachments that are downloaded and readable are kept; the others are dropped
            // without an error.
            if (DAttachment.isDownloaded(getContext(), attachment)) {
                String attachPath = attachment.getPath(getContext());
                File file = new File(attachPath);
                if (file.canRead()) {
                    fileItem.add(new FileItem(attachment.getFilename(), attachPath));
                }
            }
        }

        if (fileItem.size() > 0) {
            addAttachFiles(multipart, fileItem);
        }
    }

    /**
     * Copies a stream into cacheDir/attach_tmp under the item's name and returns the new path. Any
     * exception is logged and null is returned. The input stream is closed in every case.
     */
    private String saveToCacheFile(InputStream in, FileItem item) {
        try {
            // 캐시 디렉토리 생성
            File dir = new File(context.getCacheDir() + "/" + "attach_tmp");
            // Creates the temporary directory on first use.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 저장할 파일 생성
            File file = new File(context.getCacheDir() + "/" + "attach_tmp", item.getName());
            if (file.exists()) {
                file.deleteOnExit();
            }
            file.createNewFile();

            // 임시 캐시 폴더에 저장
            FileUtils.copy(in, new FileOutputStream(file));

            return file.getPath();
        } catch (Exception e) {
            LogUtils.makeCrashReport(e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Sorts the entity's attachments into local files and references to attachments of stored
     * messages, then adds the local files before the stored-message ones.
     */
    private void addAttachments(Multipart multipart) throws Exception {
        List<FileItem> attachFileItems = entity.getAttachFileItems();
        List<FileItem> fileList = new ArrayList<>();
        long attachMessageId = 0;
        List<Long> attachemntIdList = new ArrayList<>();

        if (attachFileItems != null && attachFileItems.size() > 0) {
            for (FileItem item : attachFileItems) {
                String path = item.getPath();
                LogUtils.i(LOG_TAG, "[send] attach path:" + path);
                // Stream-backed paths are first copied into the cache; the item's path is replaced
                // only when the copy returned a non-empty path.
                if (AttachmentUriHelper.hasAttachmentStream(path)) {
                    InputStream in = AttachmentUriHelper.getInputStream(getContext(), path);
                    path = saveToCacheFile(in, item);
                    if (!TextUtils.isEmpty(path)) {
                        item.setPath(path);
                    }
                }

                // Anything that is not a mail-attachment reference, including the cached copies
                // above, is attached as a plain file.
                if (!FileItem.isAttachedByMail(path)) {
                    fileList.add(item);
                    continue;
                }

                // Only references that parse to exactly two ids are used: a message id and an
                // attachment id.
                long[] ids = FileItem.getIds(path);
                if (ids != null && ids.length == 2) {
                    // [attach,message_id,attach_id] 형식이고 길이가 2 일때만 메일 붙이기
                    boolean isExcept = false;
                    // message id가 한개 이상 이면 한개만 붙이기가 가능하기 때문에 나머지는 예외처리
                    if (attachMessageId == 0) {
                        // Only one source message is supported. Example: (5,1), (5,2), (7,3) gives
                        // message 5 with attachments [1,2], and (7,3) is dropped.
                        attachMessageId = ids[0];
                    } else if (attachMessageId != ids[0]) {
                        isExcept = true;
                    }
                    if (!isExcept) {
                        attachemntIdList.add(ids[1]);
                    }
                }
            }
        }

        if (fileList.size() > 0) {
            addAttachFiles(multipart, fileList);
        }

        if (attachemntIdList.size() > 0) {
            addAttachmentsById(multipart, attachMessageId, attachemntIdList);
        }
    }

    /**
     * Wraps each line in a paragraph tag. Runs of CR/LF count as one separator, so "a\n\nb"
     * becomes "<p>a</p><p>b</p>" and blank lines disappear; empty content yields "<p></p>".
     */
    private String getHtmlBody() throws Exception {
        String content = entity.getContent();
        String[] content_array = content.split("[\n\r]+");
        StringBuilder sb = new StringBuilder();
        for (String str : content_array) {
            sb.append("<p>");
            sb.append(str);
            sb.append("</p>");
        }
        return sb.toString();
    }

    /**
     * Appends the built message using the sync manager of the folder's account. It syncs that
     * folder only after a successful append, and returns null when the append returned null, which
     * callers treat as failure.
     */
    private Message[] appendToFolder(SFolder folder) throws Exception {
        Account account = AccountManager.getInstance().getAccount(folder.getAccountId());

        Message[] msgs = getSyncManager(account).append(message, folder);

        if (msgs != null) {
            getSyncManager(account).syncAndDownloadMessages(folder, 0, 1);
        }

        return msgs;
    }

    /**
     * Opens and closes an SMTP transport using the account's session settings. A connect failure
     * propagates as MessagingException, so true is returned only when the connection succeeded;
     * close errors are just logged.
     */
    public static boolean checkConnection(final Account account) throws MessagingException {
        Session session = createSession(account);

        Transport transport = null;
        try {
            transport = session.getTransport(PROTOCOL);
            transport.connect();
        } finally {
            if (transport != null) {
                try {
                    transport.close();
                } catch (MessagingException t) {
                    LogUtils.exception(t);
                }
            }
        }

        return true;
    }

    private static void addRecipients(Message message, String recipients, RecipientType type)
            throws Exception {
        // Null or empty recipient strings leave the message unchanged.
        if (TextUtils.isEmpty(recipients)) {
            return;
        }

        InternetAddress[] addresses = parseAddresses(recipients);
        message.addRecipients(type, addresses);
    }

    /**
     * Returns null when nothing could be parsed; otherwise only the first address.
     */
    private static InternetAddress parseFirstAddress(String addresses) throws Exception {
        InternetAddress[] addrs = parseAddresses(addresses);
        if (addrs == null || addrs.length <= 0) {
            return null;
        }
        return addrs[0];
    }

    private static InternetAddress[] parseAddresses(String addresses) throws Exception {
        InternetAddress[] addrs = SStringUtils.parseAddress(addresses);
        if (addrs == null || addrs.length <= 0) {
            return null;
        }

        for (InternetAddress addr : addrs) {
            // Resetting the personal name with an explicit UTF-8 charset makes non-ASCII display
            // names get encoded in the headers.
            addr.setPersonal(addr.getPersonal(), ENCODING_UTF8);
        }

        return addrs;
    }

    private static void setHtmlHeaders(Part part) throws MessagingException {
        // Applied after setText, which sets text/plain; these headers turn the part into UTF-8
        // HTML with base64 transfer encoding.
        part.setHeader("Content-Type", "text/html; charset=\"" + ENCODING_UTF8 + "\"");
        part.setHeader("Content-Transfer-Encoding", "base64");
    }

    /**
     * Builds a new Session on each call from the account's SMTP settings. Null or unrecognized
     * security leaves only the common properties, which means a plain connection.
     */
    private static Session createSession(final Account account) {
        Properties props = new Properties();
        MailSecurity mailSecurty = MailSecurity.parse(account.getSmtpSecurity());
        LogUtils.v(LOG_TAG, "[send] security:" + mailSecurty);
        if (mailSecurty != null) {
            switch (mailSecurty) {
                case TLS:
                    // STARTTLS upgrade on the plain port.
                    props.put("mail.smtp.starttls.enable", "true");
                    break;
                case SSL:
                    // Implicit SSL: the connection is wrapped from the start with SSLSocketFactory
                    // on the same port as the SMTP port.
                    props.put("mail.smtp.ssl.enable", "true");
                    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                    break;
                case OAUTH2:
                    // Registers the OAuth2 provider, requires STARTTLS, and restricts SASL to
                    // XOAUTH2. The stored SMTP password serves as the token here.
                    OAuth2Authenticator.initialize();

                    props.setProperty("mail.smtp.starttls.enable", "true");
                    props.setProperty("mail.smtp.starttls.required", "true");

                    props.setProperty("mail.smtp.sasl.enable", "true");
                    props.setProperty("mail.smtp.sasl.mechanisms", "XOAUTH2");
                    props.put("mail.imaps.sasl.mechanisms.oauth2.oauthToken",
                            String.valueOf(account.getSmtpPassword()));
                    break;
            }
        }
        props.put("mail.transport.protocol", PROTOCOL);
        props.put("mail.smtp.host", String.valueOf(account.getSmtpHost()));
        props.put("mail.smtp.port", String.valueOf(account.getSmtpPort()));
        props.put("mail.smtp.socketFactory.port", String.valueOf(account.getSmtpPort()));
        props.put("mail.from", String.valueOf(account.getEmail()));

        Session session;

        // Authentication is enabled only when a user id exists; the authenticator keeps the id and
        // password as they were when the session was created.
        if (account.getSmtpUserid() != null) {
            props.put("mail.smtp.auth", "true");
            final String userId = account.getSmtpUserid();
            final String password = account.getSmtpPassword();
            // The full user id is logged only in debug builds; release builds log a masked form.
            if (BuildSettings.getInstance().isDebug()) {
                LogUtils.v(LOG_TAG, "[send] userid:" + userId);
            } else {
                LogUtils.i(LOG_TAG, "[send] userid:" + LogUtils.getMaskedString(userId));
            }
            Authenticator auth = new Authenticator() {
                @Override
                public final PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(userId, password);
                }
            };

            session = Session.getInstance(props, auth);
        } else {
            // Without a user id, a new session without authentication is built from these
            // properties.
            session = Session.getInstance(props);
        }
        // JavaMail protocol tracing follows the build's debug flag.
        if (BuildSettings.getInstance().isDebug()) {
            session.setDebug(true);
        } else {
            session.setDebug(false);
        }

        return session;
    }

}
