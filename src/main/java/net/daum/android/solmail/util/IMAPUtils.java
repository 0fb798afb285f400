/*
 * Turns JavaMail IMAP folders and messages, and folder records from the Cinnamon API, into the
 * app's SFolder and SMessage models. It also holds host-name capability checks and a shared
 * open/close wrapper for IMAPFolder. Folder lists go through toSFolder, which picks a type from
 * attributes then name. isDuplicateType then demotes repeats of a type to UserFolder, and the
 * convert methods fill in counts and UIDs. openImapFolder and closeFolderSilently share the
 * folderStates map under one lock; in debug builds they count opens against closes per folder.
 */
package net.daum.android.solmail.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.imap.protocol.MailboxInfo;
import com.sun.mail.imap.protocol.Status;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;

import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.model.CinnamonMessageCommon;
import net.daum.android.solmail.api.response.FoldersRspType;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.UserFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.sync.AbstractSyncManager;
import net.daum.android.solmail.widget.StarType;
import net.daum.mf.common.BuildSettings;

import org.apache.commons.lang.StringUtils;

public class IMAPUtils {

    public static final String MODIFIED_FROM_OR_SUBJECT = "app_modified";

    /**
     * Keyed by IMAPFolder.hashCode(); only written in debug builds, and every read or write
     * happens inside synchronized (folderStates) in the open and close methods.
     */
    static ConcurrentHashMap<Integer, FolderTrace> folderStates = new ConcurrentHashMap<Integer, FolderTrace>();

    private static SFolder toSFolder(Account account, IMAPFolder folder) throws MessagingException {

        // If fetching attributes fails, the error is only logged and attributes stays null, so the
        // type comes from the full name alone.
        String[] attributes = null;
        try {
            attributes = folder.getAttributes();
        } catch (MessagingException e) {
            LogUtils.exception(e);
        }

        int folderType = getFolderTypeFromNames(account, folder.getFullName(), attributes);

        SFolder dfolder = SFolderFactory.getNewFolderInstance(folderType);

        return dfolder;
    }

    private static SFolder toSFolderFromCinnamon(Account account, FoldersRspType folder) {
        // The Cinnamon folder id is passed as the single "attribute", so it is matched before the
        // folder name.
        int folderType = getFolderTypeFromNames(account, folder.getName(), new String[]{folder.getId()});

        SFolder dfolder = SFolderFactory.getNewFolderInstance(folderType);

        return dfolder;
    }

    /**
     * Fills sFolder in place and returns the same instance, taking counts from whichever cached
     * info object the folder holds. A server value of -1 means not reported and triggers a direct
     * query on the folder.
     */
    public static SFolder convertIMAPFolderToSFolder(final SFolder sFolder, IMAPFolder folder) throws MessagingException {

        sFolder.setName(folder.getFullName());
        sFolder.setLastUpdatedAt(new Date().getTime());

        try {
            Object folderInfo = folder.getFolderInfo();

            if (folderInfo instanceof Status) {
                Status st = (Status)folderInfo;

                // Counts are capped, e.g. a total of 2500 is stored as 1000.
                sFolder.setTotalCount(Math.min(st.total, 1000));
                sFolder.setUnreadCount(Math.min(st.unseen, 1000));
                sFolder.setUidNext(st.uidnext);
                sFolder.setUidValidity(st.uidvalidity);

                if (st.total == -1) {
                    sFolder.setTotalCount(Math.min(folder.getMessageCount(), 1000));
                }

                if (st.unseen == -1) {
                    sFolder.setUnreadCount(Math.min(folder.getUnreadMessageCount(), 1000));
                }

                if (st.uidnext == -1) {
                    sFolder.setUidNext(folder.getUIDNext());
                }

                if (st.uidvalidity == -1) {
                    sFolder.setUidValidity(folder.getUIDValidity());
                }

                LogUtils.v("IMAPUtils", "convertIMAPFolderToSFolder folder:" + sFolder + " total:" + st.total + " unread:" + st.unseen
                        + " uidnext:" + st.uidnext + " uidvalidity:" + st.uidvalidity);
            } else if (folderInfo instanceof MailboxInfo) {
                MailboxInfo ml = (MailboxInfo)folderInfo;

                sFolder.setTotalCount(Math.min(ml.total, 1000));
                // MailboxInfo carries no usable unseen value here, so the unread count is always
                // queried from the folder.
                sFolder.setUnreadCount(Math.min(folder.getUnreadMessageCount(), 1000));
                sFolder.setUidNext(ml.uidnext);
                sFolder.setUidValidity(ml.uidvalidity);

                if (ml.total == -1) {
                    sFolder.setTotalCount(Math.min(folder.getMessageCount(), 1000));
                }

                if (ml.uidnext == -1) {
                    sFolder.setUidNext(folder.getUIDNext());
                }

                if (ml.uidvalidity == -1) {
                    sFolder.setUidValidity(folder.getUIDValidity());
                }

                LogUtils.v("IMAPUtils", "convertIMAPFolderToSFolder folder:" + sFolder + " total:" + ml.total + " unread:" + -1
                        + " uidnext:" + ml.uidnext + " uidvalidity:" + ml.uidvalidity);
            }
        } catch (MessagingException e) {
            // After reporting, every field is queried directly; only an unread-count failure is
            // absorbed (stored as 0), while other failures propagate to the caller.
            LogUtils.makeCrashReport("IMAPUtils", "host:" + folder.getURLName(), new MessagingException("host:" + folder.getURLName(), e));

            sFolder.setTotalCount(Math.min(folder.getMessageCount(), 1000));
            try {
                sFolder.setUnreadCount(Math.min(folder.getUnreadMessageCount(), 1000));
            } catch (MessagingException e2) {
                sFolder.setUnreadCount(0);
            }
            sFolder.setUidNext(folder.getUIDNext());
            sFolder.setUidValidity(folder.getUIDValidity());
        }

        return sFolder;
    }

    public static SFolder convertCinnamonFolderToSFolder(final SFolder sFolder, FoldersRspType cinnamonFolders) {

        sFolder.setName(cinnamonFolders.getName());
        sFolder.setLastUpdatedAt(new Date().getTime());

        sFolder.setTotalCount(cinnamonFolders.getTotal());
        sFolder.setUnreadCount(cinnamonFolders.getUnread());
        sFolder.setUidNext(cinnamonFolders.getUidNext());
        sFolder.setFolderId(cinnamonFolders.getId());

        LogUtils.v("IMAPUtils", "convertIMAPFolderToSFolder cinnamonFolders:" + cinnamonFolders);

        return sFolder;
    }

    /**
     * 폴더 속성과 이름을 통해 폴더 타입을 판단한다. 속성으로 판단되지 않으면 이름으로 판단한다.
     */
    private static int getFolderTypeFromNames(Account account, String name, String[] folderAttr) {
        // 11 is the no-match result; attributes are tried in order and the first one giving
        // another code wins. E.g. attributes {"\HasNoChildren", "\Sent"} resolve on the second
        // entry.
        int result = 11;

        if (null != folderAttr) {
            for (String attr : folderAttr) {
                result = getFolderTypeFromName(account, attr);
                if (result != 11) {
                    return result;
                }
            }
        }

        // Reached with 11 either when no attribute matched or when folderAttr is null or empty.
        if (result == 11) {
            result = getFolderTypeFromName(account, name);
        }

        return result;
    }

    private static int getFolderTypeFromName(Account account, String name) {
        int result = 11;
        // Lowercasing with a fixed locale keeps matching independent of the device locale; a null
        // name stays null and matches nothing, giving 11.
        name = StringUtils.lowerCase(name, Locale.ENGLISH);

        // The first three branches apply only for this provider; several later branches return a
        // different code depending on it.
        boolean isDaum = MailServiceProvider.DAUM.equals(account.getServiceProvider()) ? true : false;

        if ((isDaum && StringUtils.equals(name, "예약편지함")) || (isDaum && StringUtils.equals(name, "reserve"))) {
            result = 13;
        } else if ((isDaum && StringUtils.equals(name, "내게쓴편지함")) || (isDaum && StringUtils.equals(name, "mine"))) {
            result = 12;
        } else if ((isDaum && StringUtils.equals(name, "스크랩함")) || (isDaum && StringUtils.equals(name, "scrap"))) {
            result = 14;
        } else if (StringUtils.equals(name, "\\trash") || StringUtils.equals(name, "trash") || StringUtils.equals(name, "deleted messages")
                || StringUtils.equals(name, "rubbish")) {
            result = 3;
        } else if (StringUtils.equals(name, "\\sent") || StringUtils.equals(name, "sent") || StringUtils.equals(name, "sent messages")
                || StringUtils.equals(name, "sent mail") || StringUtils.equals(name, "[gmail]/보낸편지함")) {
            // Example: "Sent Messages" becomes "sent messages" and yields 2 for this provider, 106
            // otherwise.
            result = isDaum ? 2 : 106;

        } else if (StringUtils.equals(name, "\\drafts") || StringUtils.equals(name, "drafts") || StringUtils.equals(name, "draft")) {
            result = 5;
        } else if (StringUtils.equals(name, "inbox")) {
            result = 1;
        } else if ((!account.isGmail() && StringUtils.equals(name, "\\all")) || StringUtils.equals(name, "archive")
                || (account.isNaver() && StringUtils.equals(name, "보관"))) {
            result = 6;

        } else if (StringUtils.equals(name, "\\junk") || StringUtils.equals(name, "junk") || StringUtils.equals(name, "spam")
                || StringUtils.equals(name, "스팸편지함") || StringUtils.equals(name, "스팸메일함") || StringUtils.equals(name, "bulk mail")
                || StringUtils.equals(name, "정크 메일")) {
            result = isDaum ? 4 : 204;
        } else if (StringUtils.equals(name, "내게쓴메일함") || StringUtils.equals(name, "내게쓴편지함")) {
            result = 107;
        }
        return result;
    }

    /**
     * Keeps input order; sort values are consecutive over the folders actually added.
     */
    public static List<SFolder> convertCinnamonFoldersToSFolderList(Account account, FoldersRspType[] cinnamonFolders) {
        List<SFolder> sFolders = new ArrayList<SFolder>();

        int sort = 0;
        for (FoldersRspType cFolder : cinnamonFolders) {

            // Folders whose id isVirtualFolder accepts are skipped and take no sort slot.
            if (CinnamonAPIManager.isVirtualFolder(cFolder.getId())) {
                continue;
            }

            SFolder folder = toSFolderFromCinnamon(account, cFolder);

            // A second folder of an already-seen type is kept but becomes a UserFolder.
            if (isDuplicateType(sFolders, folder)) {
                folder = SFolderFactory.getNewFolderInstance(UserFolder.class);
            }

            convertCinnamonFolderToSFolder(folder, cFolder);
            folder.setSort(sort++);

            sFolders.add(folder);
        }

        return sFolders;
    }

    /**
     * Returns null, not an empty list, when mgr reports cancellation, so callers must tell the two
     * apart.
     */
    public static List<SFolder> convertIMAPFoldersToSFolderList(Account account, IMAPFolder[] imapFolders, final AbstractSyncManager mgr)
            throws MessagingException {
        List<SFolder> sFolders = new ArrayList<SFolder>();

        int sort = 0;
        for (IMAPFolder folder : imapFolders) {

            if (mgr != null && mgr.isCanceled()) {
                return null;
            }

            // Only folders whose type is exactly HOLDS_FOLDERS are skipped; folders that hold both
            // messages and folders are kept.
            if (folder.getType() == Folder.HOLDS_FOLDERS) {
                continue;
            }

            SFolder sFolder = toSFolder(account, folder);

            if (isDuplicateType(sFolders, sFolder)) {
                sFolder = SFolderFactory.getNewFolderInstance(UserFolder.class);
            }

            convertIMAPFolderToSFolder(sFolder, folder);
            sFolder.setSort(sort++);

            sFolders.add(sFolder);
        }

        return sFolders;
    }

    /**
     * UserFolder instances never count as duplicates; other types match on exact runtime class, so
     * only the first folder of each such class keeps its type.
     */
    private static boolean isDuplicateType(List<SFolder> sFolders, SFolder sFolder) {
        if (sFolder instanceof UserFolder) {
            return false;
        }

        for (SFolder folder : sFolders) {
            if (folder.getClass() == sFolder.getClass()) {
                return true;
            }
        }

        return false;
    }

    /**
     * SPF 결과 추출: Received-SPF 헤더 값, 없으면 Authentication-Results 헤더의 "spf=" 이후 값
     */
    private static String getSpfResult(Message m) {
        try {
            String[] receivedSpfs = m.getHeader("Received-SPF");
            if (receivedSpfs != null && receivedSpfs.length > 0) {
                return receivedSpfs[0];
            }
            receivedSpfs = m.getHeader("Authentication-Results");
            if (receivedSpfs != null && receivedSpfs.length > 0) {
                String authenticationResults = receivedSpfs[0];
                // Everything after "spf=" to the end of the header is returned, e.g. "mx; spf=pass
                // smtp.mailfrom=x" gives "pass smtp.mailfrom=x".
                int spfIndex = authenticationResults.indexOf("spf=");
                if (spfIndex >= 0) {
                    return authenticationResults.substring(spfIndex + 4);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(e);
        }
        return null;
    }

    /**
     * Fills header fields into the given message and returns it. Each field is guarded on its own,
     * so one failing field leaves only that field unset.
     */
    public static SMessage convertIMAPMessageToDMessageForDownload(IMAPFolder folder, Message msg, SMessage message)
            throws MessagingException {

        try {
            String s = msg.getSubject();
            // An invalid subject is replaced with the envelope subject; the cast assumes an
            // IMAPMessage, and any failure is caught below and logged.
            if (SStringUtils.isValidSubjectOrSenderName(s)) {
                message.setSubject(s);
            } else {
                message.setSubject(((IMAPMessage)msg).getSubjectFromEnvelope());
                LogUtils.w("IMAPUtils", "[EncodingErrorDetect] Convert 'Subject' from Envelop " + s + " to " + message.getSubject());
            }
        } catch (Exception e) {
            LogUtils.exception(e);
        }

        try {
            String s = StringUtils.join(msg.getFrom(), ",");
            if (SStringUtils.isValidSubjectOrSenderName(s)) {
                message.setFrom(s);
            } else {
                message.setFrom(StringUtils.join(((IMAPMessage)msg).getFromFromEnvelope(), ","));
                LogUtils.w("IMAPUtils", "[EncodingErrorDetect] Convert 'From' from Envelop " + s + " to " + message.getFrom());
            }
        } catch (Exception e) {
            LogUtils.exception(e);
        }

        try {
            try {
                // A missing sent date falls back to the received date; if the received date is
                // also missing, the outer catch leaves both unset.
                message.setSentDate(msg.getSentDate().getTime());
            } catch (Exception e) {
                message.setSentDate(msg.getReceivedDate().getTime());
            }
            message.setReceivedDate(msg.getReceivedDate().getTime());
        } catch (NullPointerException e1) {
        }

        try {
            // StringUtils.join returns null for a null array, so absent recipients store null
            // rather than throwing.
            message.setTo(StringUtils.join(msg.getRecipients(Message.RecipientType.TO), ","));
        } catch (NullPointerException e2) {
        }

        try {
            message.setCc(StringUtils.join(msg.getRecipients(Message.RecipientType.CC), ","));
        } catch (NullPointerException e2) {
        }

        try {
            message.setBcc(StringUtils.join(msg.getRecipients(Message.RecipientType.BCC), ","));
        } catch (NullPointerException e2) {
        }

        try {
            message.setReplyTo(StringUtils.join(msg.getReplyTo(), ","));
        } catch (NullPointerException e3) {
        }

        String spfResult = getSpfResult(msg);
        if (!TextUtils.isEmpty(spfResult)) {
            message.setReceivedSpf(spfResult);
        }
        return message;
    }

    /**
     * Returns originalFolder when isRealFolder accepts its type; otherwise the folder is loaded
     * through FolderDAO from the message's getOrgfolder value, which may yield null.
     */
    public static SFolder getOrgFolder(Context c, Account account, SFolder originalFolder, Message message) {
        if (isRealFolder(SFolderFactory.getFolderType(originalFolder))) {
            return originalFolder;
        }
        return FolderDAO.getInstance().getFolder(c, account.getId(), message.getOrgfolder());
    }

    /**
     * Same rule as above, but the lookup uses the Cinnamon message's folder id.
     */
    public static SFolder getOrgFolder(Context c, Account account, SFolder originalFolder, CinnamonMessageCommon message) {
        if (isRealFolder(SFolderFactory.getFolderType(originalFolder))) {
            return originalFolder;
        }
        return FolderDAO.getInstance().getFolderByFolderId(c, account.getId(), message.getFolderId());
    }

    /**
     * Skips null messages, messages without a resolvable folder, and messages whose conversion
     * throws MessagingException (those are reported).
     */
    public static List<SMessage> convertIMAPMessagesToDMessageListForInsert(Context c, Account account, SFolder originalFolder, IMAPFolder folder,
            Message[] messages) throws MessagingException {
        List<SMessage> dMessages = new ArrayList<SMessage>();

        for (Message message : messages) {
            try {
                if (message == null) {
                    continue;
                }
                SMessage dMessage = convertIMAPMessageToDMessageForInsert(folder, (IMAPMessage)message);

                SFolder orgFolder = getOrgFolder(c, account, originalFolder, message);

                if (dMessage == null || orgFolder == null) {
                    continue;
                }
                dMessage.setFolderId(orgFolder.getId());
                dMessage.setFolder(orgFolder);
                // Inserting at index 0 reverses order: input [a, b, c] yields [c, b, a].
                dMessages.add(0, dMessage);
            } catch (MessagingException e) {
                LogUtils.makeCrashReport("IMAPUtils", "Failed to convert Message", e);
            }
        }
        return dMessages;
    }

    /**
     * Builds a new SMessage for storage; mail id and UID are required and their failures
     * propagate, while every other field is optional.
     */
    public static SMessage convertIMAPMessageToDMessageForInsert(IMAPFolder imapFolder, IMAPMessage message) throws MessagingException {
        SMessage dMessage = new SMessage();
        dMessage.setMailId(message.getMid());
        dMessage.setUid(imapFolder.getUID(message));

        // Each NullPointerException catch leaves that field at its SMessage default instead of
        // dropping the message.
        try {
            dMessage.setSubject(message.getSubject());
        } catch (NullPointerException e) {
        }
        try {
            dMessage.setReceivedDate(message.getReceivedDate().getTime());
        } catch (NullPointerException e) {
        }

        try {
            dMessage.setFrom(StringUtils.join(message.getFrom(), ","));
        } catch (NullPointerException e) {
        }

        try {
            dMessage.setSeen(message.getFlags().contains(Flags.Flag.SEEN));
        } catch (NullPointerException e) {
        }

        try {
            dMessage.setFlag(convertFlagsToStarType(message.getFlags()));
        } catch (NullPointerException e) {
        }

        try {
            dMessage.setStatus(getStatusFromFlags(message.getFlags()));
        } catch (NullPointerException e) {
        }

        try {
            dMessage.setMsgId(message.getMessageID());
        } catch (NullPointerException e) {
        }
        try {
            dMessage.setInReplyTo(message.getInReplyTo());
        } catch (NullPointerException e) {
        }

        try {
            // All References header values are joined with a single space.
            dMessage.setReferences(message.getHeader("References", " "));
        } catch (NullPointerException e) {
        }

        String spfResult = getSpfResult(message);
        if (!TextUtils.isEmpty(spfResult)) {
            dMessage.setReceivedSpf(spfResult);
        }
        return dMessage;
    }

    /**
     * Copies only ids, UIDs and flag-derived state; output is reversed like the insert list.
     */
    public static List<SMessage> convertIMAPMessagesToDMessageListForSync(IMAPFolder folder, int mode, Message[] messages)
            throws MessagingException {
        List<SMessage> dMessages = new ArrayList<SMessage>();
        // The retry budget is shared by the whole batch and never reset, so at most five reopens
        // happen per call.
        int retry = 0;
        for (int i = 0; i < messages.length; i++) {
            Message message = messages[i];
            if (message == null) {
                continue;
            }
            try {
                SMessage dMessage = new SMessage();

                dMessage.setMailId(message.getMid());
                dMessage.setUid(folder.getUID(message));
                dMessage.setSeen(message.getFlags().contains(Flags.Flag.SEEN));
                dMessage.setFlag(convertFlagsToStarType(message.getFlags()));
                dMessage.setStatus(getStatusFromFlags(message.getFlags()));

                dMessages.add(0, dMessage);
            } catch (FolderClosedException e) {
                if (retry < 5) {
                    // Reopens silently to skip the debug open tracking, then i-- makes the loop
                    // retry the same message. Once the budget is spent, a failing message is
                    // reported and skipped.
                    openImapFolder(folder, mode, true);
                    i--;
                    retry++;

                    LogUtils.w("IMAPUtils", "retry count=" + retry);
                } else {
                    LogUtils.makeCrashReport("IMAPUtils", "Exceed max-retry count", e);
                }
            } catch (MessagingException e) {
                LogUtils.exception("IMAPUtils", "Failed to convert Message", e);
            }
        }
        return dMessages;
    }

    /**
     * Null flags give OFF; only the FLAGGED system flag gives ON.
     */
    public static String convertFlagsToStarType(Flags flags) {
        if (flags != null && flags.contains(Flags.Flag.FLAGGED)) {
            return StarType.ON.toString();
        }
        return StarType.OFF.toString();
    }

    /**
     * User flags are checked in the order W, F, X, O and the first present wins, e.g. {F, O} gives
     * "F"; none gives "". Null flags throw, which the insert path catches.
     */
    private static String getStatusFromFlags(Flags flags) {
        String status = "";
        if (flags.contains("W")) {
            status = "W";
        } else if (flags.contains("F")) {
            status = "F";
        } else if (flags.contains("X")) {
            status = "X";
        } else if (flags.contains("O")) {
            status = "O";
        }

        return status;
    }

    /**
     * Case-insensitive match against two fixed host names; null gives false.
     */
    public static boolean isGmailIMAP(String serverName) {
        return StringUtils.equalsIgnoreCase("imap.gmail.com", serverName)
                || StringUtils.equalsIgnoreCase("imap.googlemail.com", serverName);
    }

    /**
     * Any host accepted by isGmailIMAP, or one of four more fixed hosts, compared
     * case-insensitively.
     */
    public static boolean canUseMove(String serverName) {
        return isGmailIMAP(serverName)
                || StringUtils.equalsIgnoreCase("imap.aol.com", serverName)
                || StringUtils.equalsIgnoreCase("imap.daum.net", serverName)
                || StringUtils.equalsIgnoreCase("imap.hanmail.net", serverName)
                || StringUtils.equalsIgnoreCase("imap.naver.com", serverName);
    }

    public static boolean canUseUIDCOPY(String serverName) {
        return StringUtils.equalsIgnoreCase("imap.nate.com", serverName);
    }

    /**
     * Plain substring checks, so any host containing one of the three fragments matches; null
     * gives false.
     */
    public static boolean isAutoSaveSMTP(String smtpServer) {
        if (smtpServer != null) {
            return smtpServer.contains(".outlook.")
                    || smtpServer.contains(".live.")
                    || smtpServer.contains(".hotmail.");
        }
        return false;
    }

    /**
     * Non-silent open, so debug builds track it.
     */
    public static void openImapFolder(IMAPFolder mImapFolder, int mode) throws MessagingException {
        openImapFolder(mImapFolder, mode, false);
    }

    /**
     * 디버깅 모드에서 중복 open 체크
     */
    public static void openImapFolder(IMAPFolder mImapFolder, int mode, boolean bsilent) throws MessagingException {

        // A null folder is ignored rather than opened.
        if (mImapFolder == null) {
            return;
        }

        // The lock covers both the trace update and the actual open, so they stay ordered with
        // closeFolderSilently.
        synchronized (folderStates) {
            FolderTrace folderTrace = null;

            // depth counts opens minus closes, and each open pushes an exception capturing its
            // call site.
            if (BuildSettings.getInstance().isDebug() && !bsilent) {
                if (folderStates.containsKey(mImapFolder.hashCode())) {
                    folderTrace = folderStates.remove(mImapFolder.hashCode());
                } else {
                    folderTrace = new FolderTrace();
                }
                folderTrace.depth++;
                folderTrace.openTraces.push(new RuntimeException("imap folder duplication opened"));
                folderStates.put(mImapFolder.hashCode(), folderTrace);

                // depth above 1 means a second open before a close; all stored open traces are
                // popped and reported, leaving the stack empty, then one summary report is made.
                if (folderTrace.depth > 1) {
                    RuntimeException runtimeException = folderTrace.openTraces.peek();

                    while (!folderTrace.openTraces.isEmpty()) {
                        RuntimeException tmp = folderTrace.openTraces.pop();
                        if (tmp != null) {
                            LogUtils.makeCrashReport(Log.getStackTraceString(tmp), null);
                        }
                    }

                    LogUtils.makeCrashReport("IMAPUtils", "openImapFolder called twice !! " + folderTrace.depth, runtimeException);
                }
                LogUtils.d("IMAPUtils", "openImapFolder [" + mImapFolder.getFullName() + "/" + mImapFolder.hashCode() + "]depth:"
                        + folderTrace.depth);
            }

            // Runs in every build; the tracking above never prevents the open.
            mImapFolder.open(mode);

        }
    }

    /**
     * Never throws: close errors are only logged.
     */
    public static void closeFolderSilently(final IMAPFolder mImapFolder) {
        if (mImapFolder == null) {
            return;
        }
        synchronized (folderStates) {
            try {
                // false asks JavaMail not to expunge deleted messages on close.
                mImapFolder.close(false);
            } catch (Exception e) {
                LogUtils.w("IMAPUtils", "close exception " + e.getMessage());
            }

            // The entry is removed, decremented and put back only while depth stays above 0, so a
            // balanced close removes it from the map.
            if (BuildSettings.getInstance().isDebug()) {

                FolderTrace folderTrace = null;
                if (folderStates.containsKey(mImapFolder.hashCode())) {
                    folderTrace = folderStates.remove(mImapFolder.hashCode());
                    folderTrace.depth--;
                    folderTrace.closeTraces.push(new RuntimeException("close imap folder"));

                    if (folderTrace.depth > 0) {
                        folderStates.put(mImapFolder.hashCode(), folderTrace);
                    }
                }

                LogUtils.d("IMAPUtils", "closeFolderSilently [" + mImapFolder.getFullName() + "/" + mImapFolder.hashCode() + "]" + "depth:"
                        + (folderTrace != null ? folderTrace.depth : -99));

                // -99 in the log above marks a folder with no trace; reports are made only when a
                // traced folder reaches depth 0 or below.
                if (folderTrace == null || folderTrace.depth > 0) {
                    return;
                }

                // More than one close trace at that point means several opens and closes for one
                // entry, e.g. open, open, close, close gives two and is reported.
                if (folderTrace.closeTraces.size() > 1) {
                    RuntimeException runtimeException = folderTrace.closeTraces.peek();

                    while (!folderTrace.closeTraces.isEmpty()) {
                        RuntimeException tmp = folderTrace.closeTraces.pop();
                        if (tmp != null) {
                            LogUtils.makeCrashReport(Log.getStackTraceString(tmp), null);
                        }
                    }

                    LogUtils.makeCrashReport("IMAPUtils", "openImapFolder called twice !! " + folderTrace.depth, runtimeException);
                }

                // Clearing both stacks releases the captured exceptions once the folder is
                // balanced.
                folderTrace.closeTraces.clear();
                folderTrace.openTraces.clear();
            }
        }
    }

    /**
     * Returns false only for the nine listed type codes and true for every other value.
     */
    public static boolean isRealFolder(int type) {
        return !(type == 999 || type == 73 || type == 72 || type == 71
                || type == 70 || type == 104 || type == 103
                || type == 102 || type == 109);
    }

    /**
     * IMAP 폴더 open/close 추적용 내부 static 클래스
     */
    static final class FolderTrace {
        /**
         * Each stack holds one exception per open or close call, capturing where it happened.
         */
        public Stack<RuntimeException> openTraces = new Stack<RuntimeException>();
        public Stack<RuntimeException> closeTraces = new Stack<RuntimeException>();
        /**
         * Opens minus closes for one folder hash; it can go to 0 or below on extra closes.
         */
        public int depth = 0;

        public FolderTrace() {
        }
    }
}
