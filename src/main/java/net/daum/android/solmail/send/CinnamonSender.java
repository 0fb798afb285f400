/*
 * Sends, saves as a draft, or sends to self a composed mail through the remote mail API. send()
 * uploads or references each attachment, builds the attachment and address lists, then posts one
 * request chosen by the entity's draft and to-me flags. Attachments are uploaded one at a time
 * through a CinnamonUploader, whose progress callback updates the ongoing notification until
 * sendingFlag is set after the API call returns. When a send reports succeeded recipients, they
 * are recorded in the local and remote address books and in recent addresses, and the sent folder
 * is synced. Failures become a SendResultException whose user message depends on whether the error
 * text contains 413.
 */
package net.daum.android.solmail.send;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.write.NewWriteActivity;
import net.daum.android.solmail.address.RecentAddressItem;
import net.daum.android.solmail.address.daum.DaumDefaultAddressItem;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.model.CinnamonSendAddress;
import net.daum.android.solmail.api.model.CinnamonSendAttachment;
import net.daum.android.solmail.api.model.SendOptionalData;
import net.daum.android.solmail.api.request.CinnamonSendRequest;
import net.daum.android.solmail.api.request.CinnamonUploadRequest;
import net.daum.android.solmail.api.response.CinnamonAddAddressRspType;
import net.daum.android.solmail.api.response.CinnamonSendAddressRspType;
import net.daum.android.solmail.api.response.CinnamonSendRspType;
import net.daum.android.solmail.db.AddressDAO;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.RecentAddressDAO;
import net.daum.android.solmail.exception.SendResultException;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.FileItem;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.send.uploader.CinnamonUploader;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.daum.DaumMessageUtils;
import net.daum.mf.common.BuildSettings;

public class CinnamonSender extends AbstractSender {
    /**
     * A new uploader is created on every send() call and kept in this field so that stop() can
     * cancel an upload in progress.
     */
    CinnamonUploader uploader;

    public CinnamonSender(Context context, WriteEntity entity) {
        super(context, entity);
    }

    @Override
    public void send() throws Exception {
        uploader = new CinnamonUploader(getContext());
        uploader.setListener(this::onUploadProgress);

        // attachItems is changed below: big items and any generated .eml items are appended to the
        // list the entity returned.
        List<FileItem> attachItems = entity.getAttachFileItems();
        List<FileItem> attachBigItems = entity.getAttachBigFileItems();
        LogUtils.i("CinnamonSender", "[send] attach size:" + attachItems.size());
        LogUtils.i("CinnamonSender", "[send] attachBig count:" + attachBigItems.size());

        List<CinnamonSendAttachment> attachBody = new ArrayList<>();
        long timeMillis = System.currentTimeMillis();
        // Gives a five-digit number from 10000 to 99999: Math.random()*90000 lies in [0, 90000),
        // is floored, then 10000 is added.
        int randomNumber = (int) (Math.floor(Math.random() * 90000) + 10000);
        // Takes the first ten digits of the current millis (the epoch seconds for present-day
        // times) and appends the five random digits. For example, 1700000000123 with 48213 gives
        // 170000000048213. The same id tags every upload and the final request.
        String composerId = String.valueOf(timeMillis).substring(0, 10) + randomNumber;
        Date date = new Date();
        // Fourteen digits, year through seconds, in local time.
        String composerTime = new SimpleDateFormat("yyyyMMddHHmmss").format(date);

        attachItems.addAll(attachBigItems);

        // createEmlItems adds a forward-type .eml item for each id, but only when more than one id
        // is given.
        if (!TextUtils.isEmpty(entity.getCommandMessageIds())) {
            List<FileItem> attachMessageItems = createEmlItems(entity.getCommandMessageIds());
            LogUtils.i("CinnamonSender", "[send] attachEML count:" + attachMessageItems.size());
            attachItems.addAll(attachMessageItems);
        }

        if (attachItems != null && attachItems.size() > 0) {
            // idx numbers each attachment in both the upload and the request. attachSize sums the
            // non-big items that fit under the limit. cntExtLog caps extension tracking at ten
            // events.
            int idx = 0;
            long attachSize = 0;
            int cntExtLog = 0;

            int max_attach_size = (int) NewWriteActivity.getMaximumAttachSize(account.getEmail());

            for (FileItem fileItem : attachItems) {

                // The upload request carries the attachment index and composerId; its filename is
                // replaced below for local files after sanitising.
                CinnamonUploadRequest c = new CinnamonUploadRequest(idx, composerId, fileItem.getName());

                String newPath = null;
                // Forwarded inline items and forwarded attachments are not uploaded; the request
                // points at a path they already hold.
                if (fileItem.getFileType().equals("forwardInline")) {
                    newPath = fileItem.getCinnamonFilePath();
                    LogUtils.i("CinnamonSender", "[send] attach fw inline:" + fileItem.getName());
                } else if (fileItem.getFileType().equals("forward")) {
                    newPath = fileItem.getPath();
                    LogUtils.i("CinnamonSender", "[send] attach fw:" + fileItem.getPath());
                } else if (fileItem.getName().endsWith(".eml") && entity.getCommandMessageIds() != null) {
                    String[] ids = TextUtils.split(entity.getCommandMessageIds(), ",");
                    SMessage message = MessageDAO.getInstance().getMessage(context, Long.parseLong(ids[0]));
                    // Strips the four-character .eml suffix, so Report.eml becomes Report.
                    newPath = getRawMailPath(fileItem.getName().substring(0, fileItem.getName().length() - 4), message.getMailId());
                    fileItem.setFileType("forward");
                    LogUtils.i("CinnamonSender", "[send] attach eml " + fileItem.getPath() + " type:" + fileItem.getFileType());
                } else {
                    // Only this branch uploads. The name is sanitised and copied onto the request
                    // so that the uploaded name and the attachment entry match.
                    fileItem.setName(FileUtils.replaceUnPritableString(fileItem.getName()));
                    c.setFilename(fileItem.getName());

                    LogUtils.i("CinnamonSender", "[send] attach normal do upload"
                            + " path:" + fileItem.getPath()
                            + " name:" + fileItem.getName()
                            + " type:" + fileItem.getFileType()
                            + " size:" + fileItem.getSize()
                    );

                    // The returned server path becomes the attachment's file path.
                    newPath = uploader.upload(fileItem, c, this.account);
                    // Tracks the extension of at most ten uploaded files per send.
                    if (cntExtLog < 10) {
                        String extension = DAttachment.getExtByFileName(fileItem.getName());
                        TrackedLogManager.sendEvent("MAIN_MANGO",
                                TrackedLogManager.EventCategory.WRITE,
                                TrackedLogManager.EventName.SEND_UPLOAD_ATTACH_EXT,
                                extension, null);
                        cntExtLog++;
                    }
                }

                // A size of -1 means the size is unknown, so the uploader's total size is used
                // instead.
                if (fileItem.getSize() == -1) {
                    fileItem.setSize(uploader.getTotalSize());
                }

                // Content type is guessed from the name and the file type starts as normal; both
                // may be overridden below.
                CinnamonSendAttachment.SendAttachmentBuilder attachBuilder = new CinnamonSendAttachment.SendAttachmentBuilder()
                        .setAttachIndex(c.getAttachIndex())
                        .setContentType(FileUtils.guessContentType(fileItem.getName()))
                        .setFileName(fileItem.getName())
                        .setFileType("normal")
                        .setFileSize(fileItem.getSize());

                // The path is only set when it is non-empty.
                if (newPath != null && !newPath.equals("")) {
                    attachBuilder.setFilePath(newPath);
                }

                // set big on first ( bigAttachItem )
                // or update to big for item that size is greater than max attach size
                if (!fileItem.isBig()) {
                    // With a 10 MB limit, items of 6 MB and then 5 MB: the first adds 6 to
                    // attachSize, and the second exceeds the limit (6+5>10), so it turns big while
                    // attachSize stays 6. Later smaller items can still fit.
                    if (fileItem.getSize() > max_attach_size || fileItem.getSize()
                            + attachSize > max_attach_size) {
                        LogUtils.i("CinnamonSender", "[send] update to big attachment : " + fileItem);
                        fileItem.setBig(true);
                    } else {
                        attachSize += fileItem.getSize();
                    }
                }

                // The string "null" is treated like a missing type.
                if (fileItem.getFileType() != null && !fileItem.getFileType().equals("null")) {
                    attachBuilder.setFileType(fileItem.getFileType());
                    if (fileItem.getFileType().equals("forward") && (fileItem.getName().endsWith(".eml"))) {
                        attachBuilder.setContentType("message/rfc822");
                    }
                }

                // Big overrides any type set above.
                if (fileItem.isBig()) attachBuilder.setFileType("big");

                // Content id for inline parts; the string "null" counts as absent.
                if (fileItem.getCidFilePath() != null && !fileItem.getCidFilePath().equals("null")) {
                    attachBuilder.setContentId(fileItem.getCidFilePath());
                }

                CinnamonSendAttachment attach = attachBuilder.build();
                attachBody.add(attach);
                LogUtils.d("CinnamonSender", "[send] attachBody : " + attach.toString());
                idx++;
            }
        }

        List<CinnamonSendAddress> toList = parseAddresses(entity.getTo());
        List<CinnamonSendAddress> ccList = parseAddresses(entity.getCc());
        List<CinnamonSendAddress> bccList = parseAddresses(entity.getBcc());
        // Y when the three lists hold more than one address in total, so one To plus one Cc gives
        // Y.
        String multiRecipient = toList.size() + ccList.size() + bccList.size() > 1 ? "Y" : "N";
        TrackedLogManager.sendEvent("MAIN_MANGO",
                TrackedLogManager.EventCategory.WRITE,
                TrackedLogManager.EventName.SEND_MULTI_RECIPIENT,
                multiRecipient, null);

        long accountId = entity.getAccountId();
        Account acc = AccountManager.getInstance().getAccount(accountId);

        CinnamonSendAddress from = null;
        try {
            // From is split at its last comma into alias and address, so "A,B,x" gives alias "A,B"
            // and address "x".
            String from_adr = entity.getFrom();

            // With no comma this is -1, so substring(0, -1) throws and the account's display name
            // and email are used; a null from falls back the same way.
            int nameEndIdx = from_adr.lastIndexOf(",");
            String alias = from_adr.substring(0, nameEndIdx);
            String address = from_adr.substring(nameEndIdx + 1, from_adr.length());
            from = new CinnamonSendAddress(alias, address);

        } catch (Exception e) {
            LogUtils.exception("[send] no from", e);
            from = new CinnamonSendAddress(acc.getDisplayName(), acc.getEmail());
        }

        // 임시 저장일 경우 대용량 첨부는 저장하지 않는다.
        if (entity.isDraft()) {
            // Walks backwards so that each removal does not shift indices still to be visited.
            for (int i = attachBody.size() - 1; i >= 0; i--) {
                if (attachBody.get(i).isBig()) {
                    attachBody.remove(i);
                }
            }
        }
        // foreground sending notification
        showOnGoingNotification(3);

        CinnamonSendRequest.SendRequestBuilder builder = new CinnamonSendRequest.SendRequestBuilder(context)
                .setSubject(entity.getSubject());

        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append(entity.getContent());

        // When the command ids hold exactly one id and the attach message id is nonzero, the
        // forwarded message's text is quoted with a header and appended to the body. Several ids
        // were attached as .eml items above instead.
        if (!TextUtils.isEmpty(entity.getCommandMessageIds())) {
            String[] ids = TextUtils.split(entity.getCommandMessageIds(), ",");
            if (entity.getAttachMessageId() != 0 && ids != null && ids.length == 1) {
                long messageId = entity.getAttachMessageId();
                SMessage message = MessageDAO.getInstance().getMessage(getContext(), messageId);
                String body = MessageUtils.getText(context, message);
                String headerContent = DaumMessageUtils.makeNestedMessageHeaderWithBlockQuote(context, message, body);
                bodyBuilder.append(headerContent);
            }
        }

        CinnamonSendRequest sendRequest = builder.setContents(bodyBuilder.toString())
                .setToList(toList)
                .setCcList(ccList)
                .setBccList(bccList)
                .setFrom(from)
                .setComposerTime(composerTime)
                .setComposerId(composerId)
                .setOptionalData(new SendOptionalData())
                .setIsDraft(entity.isDraft())
                .setAttachments(attachBody)
                .build();

        // Draft takes precedence over to-me when both flags are set.
        try {
            CinnamonSendRspType rspType = null;

            if (entity.isDraft()) { // 임시 저장 요청
                rspType = CinnamonAPIManager.getInstance().draft(acc, sendRequest);
            } else if (entity.isToMe()) { // 나에게 보내기 요청
                rspType = CinnamonAPIManager.getInstance().sendToMe(acc, sendRequest);
            } else { // 메일 쓰기 요청
                rspType = CinnamonAPIManager.getInstance().send(acc, sendRequest);
            }
            // Set once the request returns, so any later upload progress callback stops updating
            // the notification.
            sendingFlag = true;
            // A to-me or draft response that carries a saved mail id needs no recipient or
            // sent-folder work.
            if ((entity.isToMe() && rspType.getSavedMailId() != null) || (entity.isDraft() && rspType.getSavedMailId() != null)) {
                // saved to-me or draft mail: nothing more to do
            } else if (rspType.getSucceeded() != null && rspType.getSucceeded().size() > 0) {
                // Only succeeded recipients are recorded; errors inside saveRecipients are
                // reported, not thrown.
                saveRecipients(acc, rspType.getSucceeded());

                // Sync errors are reported, but they do not fail the send.
                try {
                    SFolder folder = FolderDAO.getInstance().getFolder(getContext(), account.getId(), DaumSentFolder.class);
                    if (folder != null) {
                        getSyncManager(account).syncAndDownloadMessages(folder, 0, 1);
                    }
                } catch (Throwable e) {
                    LogUtils.makeCrashReport(CinnamonSender.class.getSimpleName(), "[send] Failed to save sent message", e);
                } finally {
                    // Runs whether or not the sync succeeds.
                    closeManager();
                }

            } else if (rspType.getFailed() != null && rspType.getFailed().size() == 0) {
                //do nothing
            } else { // Succeeded 가 0이면서 failed가 null이면 Exception 이 났어야했는데, exception도 없이 여기까지 오는건 비정상
                // Also reached when nothing succeeded and failed is non-empty; throwSendFailure
                // always throws a SendResultException.
                throwSendFailure(new RuntimeException("unknown-error account:" + LogUtils.getSimpleEncryptedString(acc.getEmail())));
            }
        } catch (MessagingException e) {
            // Authentication failures are rethrown with the localized send-failure text rather
            // than as a SendResultException; other messaging errors go through throwSendFailure.
            if (e instanceof AuthenticationFailedException) {
                throw new AuthenticationFailedException(context.getString(R.string.error_send_fail));
            }
            throwSendFailure(e);
            e.printStackTrace();
        } finally {
            // The whole request is logged only in debug builds.
            if (BuildSettings.getInstance().isDebug()) {
                LogUtils.d("CinnamonSender", "[send] requestBody : " + sendRequest);
            } else {
                LogUtils.d("CinnamonSender", "[send] done");
            }
        }
    }

    /**
     * Upload progress is ignored after the user stops, and it is only shown before the send
     * request has returned.
     */
    private void onUploadProgress(String currentFileName, long uploadedSize, long totalSize) {
        if (stoppedByUser) {
            return;
        }

        if (sendingFlag == false) {
            showOnGoingNotificationProgress(currentFileName, uploadedSize, totalSize);
        }

        return;
    }

    @Override
    public void stop() {
        // Also cancels the current upload if send() has already created an uploader.
        super.stop();
        if (uploader != null)
            uploader.stop();
    }

    /**
     * Builds one forward .eml item per id, named after the subject, with the raw mail path and the
     * stored message size. A single id or no id yields an empty list, leaving that case to the
     * quoted-body path in send().
     */
    private List<FileItem> createEmlItems(String messageIdsString) {
        String[] ids = TextUtils.split(messageIdsString, ",");
        List<FileItem> emlItems = new ArrayList<>();
        if (ids.length > 1) {
            for (int i = 0; i < ids.length; i++) {
                SMessage message = MessageDAO.getInstance().getMessage(context, Long.parseLong(ids[i]));
                String subject = message.getSubject();
                String mailId = message.getMailId();

                FileItem fileItem = new FileItem(subject + ".eml", getRawMailPath(subject, mailId), message.getSize());
                fileItem.setFileType("forward");
                emlItems.add(fileItem);
            }

            return emlItems;
        }
        return emlItems;
    }

    /**
     * Builds the raw-mail path with the URL-encoded subject, so mail id m1 and subject "a b" give
     * /v2/mails/m1/raw?a+b.eml. An encoding failure leaves the subject part empty.
     */
    private static String getRawMailPath(String subject, String mailId) {
        String encodedSubject;
        try {
            encodedSubject = URLEncoder.encode(subject, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedSubject = "";
        }
        return "/v2/mails/" + mailId + "/raw?" + encodedSubject + ".eml";
    }

    /**
     * "name <address>,name <address>" 형식의 문자열을 CinnamonSendAddress 목록으로 변환한다.
     */
    private static List<CinnamonSendAddress> parseAddresses(String addressString) {
        List<CinnamonSendAddress> cinnamonSendAddresses = new ArrayList<>();
        if (TextUtils.isEmpty(addressString)) {
            return cinnamonSendAddresses;
        }

        // Splitting on ">," drops the closing bracket from every chunk but the last, so it is
        // added back: "A <a>,B <b>" gives "A <a>" and "B <b>".
        String[] chunks = addressString.split(">,");
        for (String chunk : chunks) {
            if (!chunk.endsWith(">"))
                chunk += ">";
            InternetAddress[] address = SStringUtils.parseAddress(chunk);
            // Only the first parsed address of each chunk is kept; without a personal name, the
            // address is also used as the name.
            if (address.length > 0 && address[0] != null) {
                if (address[0].getPersonal() != null)
                    cinnamonSendAddresses.add(new CinnamonSendAddress(address[0].getPersonal(), address[0].getAddress()));
                else
                    cinnamonSendAddresses.add(new CinnamonSendAddress(address[0].getAddress(), address[0].getAddress()));
            }
        }
        return cinnamonSendAddresses;
    }

    /**
     * Always throws. A message containing 413 selects the too-large text and anything else selects
     * the generic failure; both keep the cause.
     */
    private void throwSendFailure(Exception e) {
        if (e.getMessage() != null && e.getMessage().contains("413")) {
            throw new SendResultException(-1, "CinnamonSender failed:" + e.getMessage(), context.getString(R.string.error_send_fail_large), e);
        } else {
            /* send exception for the other failures */
            throw new SendResultException(-1, "CinnamonSender failed:" + e.getMessage(), context.getString(R.string.error_send_fail), e);
        }
    }

    /**
     * Reports the succeeded recipients to the most-contacted API. Each address not yet stored
     * locally is added remotely and then inserted locally, and every address is added to recent
     * addresses.
     */
    private void saveRecipients(Account acc, List<CinnamonSendAddressRspType> succeeded) throws MessagingException {
        try {
            final String mostContactedRsp = CinnamonAPIManager.getInstance().mostContacted(acc, succeeded);
            // The response is only checked for containing 200 as text.
            if (!mostContactedRsp.contains("200"))
                LogUtils.e("CinnamonSender", "[send] mostContacted failed : " + mostContactedRsp);

            for (CinnamonSendAddressRspType s : succeeded) {
                if (!AddressDAO.getInstance().hasEmailAddress(context, s.getAddress())) {
                    // A failed remote add is logged, and the local insert below still runs.
                    try {
                        CinnamonAddAddressRspType rsp = CinnamonAPIManager.getInstance().addAddress(acc, s.getName(), s.getAddress());
                        if (rsp.getSuccess() == null || rsp.getSuccess().size() == 0)
                            LogUtils.e("CinnamonSender", "[send] No new address to add.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("CinnamonSender", "[send] Failed to add address");
                    }
                    AddressDAO.getInstance().insertAddress(context, acc.getId(), s.getName(), s.getAddress(), DaumDefaultAddressItem.class);
                    LogUtils.i("CinnamonSender", "[send] add addr to daumaddress email:" + LogUtils.getMaskedEmail(s.getAddress()));
                }
                RecentAddressDAO.getInstance().addRecentAddress(context, new RecentAddressItem(s.getName(), s.getAddress()));
                LogUtils.i("CinnamonSender", "[send] add addr to recent email:" + LogUtils.getMaskedEmail(s.getAddress()));
            }
        } catch (Throwable e) {
            // Any other error is reported and swallowed, so recording never fails the send.
            LogUtils.makeCrashReport(CinnamonSender.class.getSimpleName(), "[send] Failed to save sent message", e);
        } finally {
            // Runs whether or not recording succeeds.
            closeManager();
        }
    }
}
