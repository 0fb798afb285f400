/*
 * Replays locally recorded mail actions (move, remove, read/unread, flag/unflag, empty, spam,
 * cancel-spam, folder creation) against an IMAP server through a pooled client passed in by the
 * caller. processHistory reads the history's command code and dispatches to one handler. Most
 * handlers resolve local folder rows, open the matching remote folders read-write, map local
 * message ids to server UIDs, issue the change and close the folders in a finally block. Handlers
 * that move mail then run updateUids, which searches the destination folder by Message-ID and
 * stores each message's new UID locally. Each handler wraps any failure in its own checked history
 * exception so the caller can tell which kind of action failed.
 */
package net.daum.android.solmail.imap;

import android.content.Context;
import android.text.TextUtils;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.UIDFolder;
import javax.mail.search.MessageIDTerm;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.DeletedMessageDAO;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.exception.EmptyHistoryException;
import net.daum.android.solmail.exception.FlagHistoryException;
import net.daum.android.solmail.exception.FolderCreateHistoryException;
import net.daum.android.solmail.exception.MoveHistoryException;
import net.daum.android.solmail.exception.RemoveHistoryException;
import net.daum.android.solmail.exception.SeenHistoryException;
import net.daum.android.solmail.exception.UnflagHistoryException;
import net.daum.android.solmail.exception.UnseenHistoryException;
import net.daum.android.solmail.factory.IMAPClientFactory;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.imap.IMAPSyncManager.IMAPClientPoolItemInfo;
import net.daum.android.solmail.imap.daum.DaumIMAPClient;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SHistory;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.util.IMAPUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SFolderUtils;

import org.apache.commons.lang.ArrayUtils;

/**
 * Replays locally recorded history on the server.
 */
public class SyncHistory {
	private final static String TAG = "HISTORY_SYNC";

    /**
     * When true, updateUidsInternal stores a found UID only if the source and destination folder
     * objects are the same reference, and stores -1 otherwise.
     */
    public static boolean HISTORY_TEST = false;

    /**
     * Shared instance returned by getInstance. The constructor is protected and the field is
     * protected and non-final, so a subclass can supply and install its own instance.
     */
    protected static SyncHistory instance = new SyncHistory();

    protected SyncHistory() {
    }

    public static SyncHistory getInstance() {
        return instance;
    }

    /**
     * Busy flag for callers. Both accessors are synchronized on the instance, so a value set by
     * one thread is seen by the others.
     */
    private boolean running = false;

    synchronized public boolean isRunning() {
        return running;
    }

    synchronized public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Runs one history entry. Codes 1 to 9 and 101 each go to the handler whose name matches the
     * case. Any other code does nothing. The move, remove, seen and unseen handlers also receive
     * the callback. The other handlers never see it.
     */
    public void processHistory(IMAPClientPoolItemInfo info, Context context, SHistory history, IHistoryCallback callback)
            throws EmptyHistoryException, FlagHistoryException, FolderCreateHistoryException, MoveHistoryException,
            RemoveHistoryException, SeenHistoryException, UnflagHistoryException, UnseenHistoryException {
        LogUtils.i(TAG, "#processHistory# " + history);

        switch (history.getCommandType()) {
            case 1:
                move(info, context, history, callback);
                break;

            case 2:
                remove(info, context, history, callback);
                break;

            case 3:
                seen(info, context, history, callback);
                break;

            case 4:
                unseen(info, context, history, callback);
                break;

            case 5:
                flag(info, context, history);
                break;

            case 6:
                unflag(info, context, history);
                break;

            case 7:
                empty(info, context, history);
                break;

            case 8:
                spam(info, context, history);
                break;

            case 9:
                cancelSpam(info, context, history);
                break;

            case 101:
                folderCreate(info, context, history);
                break;

            default:
                break;
        }
    }

    /**
     * Looks up the local folder row for the history's folder id, with the folder class taken from
     * the history's folder type, and asks the client to create a server folder with that name. Any
     * Throwable is rethrown as FolderCreateHistoryException.
     */
    protected void folderCreate(IMAPClientPoolItemInfo info, Context context, SHistory history)
            throws FolderCreateHistoryException {
        try {
            SFolder dstFolder = SFolderUtils.getFolder(context,
                    AccountManager.getInstance().getAccount(history.getAccountId()), history.getFolderId(),
                    SFolderFactory.getFolderClass(history.getFolderType()));

            LogUtils.i(TAG, "-folderCreate folder " + dstFolder);

            info.getClient().createFolder(dstFolder.getName());

        } catch (Throwable e) {
            throw new FolderCreateHistoryException(e);
        }
    }

    /**
     * Fetches messages by UID and drops the null slots the client returns. The result can be
     * shorter than uids, or empty. For example, UIDs {10, 11, 12} with 11 gone from the server
     * give two messages.
     */
    private static Message[] getMessagesByUids(IMAPClientPoolItemInfo info, IMAPFolder folder, long[] uids)
            throws MessagingException {
        Message[] messages = info.getClient().getMessagesByUID(folder, uids);
        List<Message> tmpMsgs = new ArrayList<Message>();
        for (Message message : messages) {
            if (message != null) {
                tmpMsgs.add(message);
            }
        }
        // Returns a fresh empty array rather than null, so callers can pass the result straight to
        // the move, copy and remove calls.
        return tmpMsgs.size() == 0 ? new Message[0] : tmpMsgs.toArray(new Message[tmpMsgs.size()]);
    }

    /**
     * Moves the recorded messages from the source folder to the destination folder on the server,
     * then refreshes their local UIDs. A missing local row for either folder ends the call
     * quietly, with no server call.
     */
    protected void move(IMAPClientPoolItemInfo info, Context context, SHistory history, IHistoryCallback callback)
            throws MoveHistoryException, RemoveHistoryException {
        try {
            Account account = AccountManager.getInstance().getAccount(history.getAccountId());

            SFolder srcFolder = SFolderUtils.getFolder(context, account, history.getFolderId(),
                    SFolderFactory.getFolderClass(history.getFolderType()));
            SFolder dstFolder = FolderDAO.getInstance().getFolder(context, history.getDstFolderId());

            // 1. move message on server
            if (srcFolder == null || dstFolder == null) {
                // Nothing has been opened yet, so returning here needs no cleanup.
                return;
            }

            // Both folders are opened read-write because the copy-then-remove paths change flags
            // in the source folder and add messages to the destination folder.
            IMAPFolder srcImapFolder = info.getClient().getFolder(srcFolder.getName());
            IMAPFolder dstImapFolder = info.getClient().getFolder(dstFolder.getName());
            IMAPUtils.openImapFolder(srcImapFolder, Folder.READ_WRITE);
            IMAPUtils.openImapFolder(dstImapFolder, Folder.READ_WRITE);

            try {
                // The UIDs come from the local message rows. Messages with no row or with UID -1
                // are left out, so the list may be shorter than the history's message ids.
                long[] uids = getUids(context, history);
                LogUtils.i(TAG,
                        "[REMOVE]  -move folder " + srcFolder + " [MsgIds: " + joinUids(history.getMessageIds())
                                + ", Uids: " + joinUids(uids) + "]");

                Message[] messages = getMessagesByUids(info, srcImapFolder, uids);
                LogUtils.i(TAG,
                        "[REMOVE]  - after getMessageByUids move folder " + srcFolder + " [MsgIds("
                                + (messages == null ? 0 : messages.length) + ") " + joinSubjects(messages) + "]");

                // The server-side move path is used only when the host supports MOVE and the
                // destination is not the sent-folder type excluded here. Otherwise the messages
                // are copied and then removed from the source.
                if (IMAPUtils.canUseMove(account.getIncomingHost()) && !(dstFolder instanceof DaumSentFolder)) {
                    info.getClient().moveMessages(srcImapFolder, dstImapFolder, messages);
                } else {
                    // With UID COPY the copy is addressed by the raw UID list. Without it, by the
                    // Message objects resolved above. In both cases the removal uses the resolved
                    // messages.
                    if (IMAPUtils.canUseUIDCOPY(account.getIncomingHost())) {
                        info.getClient().copyMessages(srcImapFolder, dstImapFolder, uids);
                        info.getClient().removeMessages(srcImapFolder, messages);
                    } else {
                        info.getClient().copyMessages(srcImapFolder, dstImapFolder, messages);
                        info.getClient().removeMessages(srcImapFolder, messages);
                    }
                }
            } finally {
                // Both folders are closed even when the move throws, so the pooled client is not
                // left holding open folders.
                IMAPUtils.closeFolderSilently(srcImapFolder);
                IMAPUtils.closeFolderSilently(dstImapFolder);
            }

            // 2. update message uid on local
            try {
                // A failure here is only logged. The server move has already happened, so the
                // entry is not reported as failed just because local UIDs are stale.
                updateUids(info, context, history);
            } catch (Exception e) {
                LogUtils.w(TAG, "fail to update uids.", e);
            }
        } catch (Throwable e) {
            // The destination row is looked up again here because the earlier local variable is
            // out of scope. A Trash destination turns the failure into RemoveHistoryException, and
            // any other destination into MoveHistoryException.
            SFolder dstFolder = FolderDAO.getInstance().getFolder(context, history.getDstFolderId());
            if (dstFolder instanceof TrashFolder) {
                throw new RemoveHistoryException(e);
            } else {
                throw new MoveHistoryException(e);
            }
        }
    }

    /**
     * Removes messages from the server using UIDs kept in the deleted-message table, not the
     * message table. Afterwards it always clears those deleted-message records, even when no UIDs
     * were found.
     */
    protected void remove(IMAPClientPoolItemInfo info, Context context, SHistory history, IHistoryCallback callback)
            throws RemoveHistoryException {
        try {
            SFolder folder = FolderDAO.getInstance().getFolder(context, history.getFolderId());
            IMAPFolder imapFolder = info.getClient().getFolder(folder.getName());
            IMAPUtils.openImapFolder(imapFolder, Folder.READ_WRITE);

            try {
                // Only positive stored UIDs are kept. When none remain, no server call is made,
                // but the folder was still opened and is still closed.
                long[] deletedUids = getDeletedUids(context, history);
                if (deletedUids.length > 0) {
                    LogUtils.i(TAG,
                            "-remove folder " + folder + " [MsgIds: " + joinUids(history.getMessageIds())
                                    + ", Uids: " + joinUids(deletedUids) + "]");
                    Message[] messages = getMessagesByUids(info, imapFolder, deletedUids);
                    info.getClient().removeMessages(imapFolder, messages);
                }
            } finally {
                IMAPUtils.closeFolderSilently(imapFolder);
            }

            // Runs only after the server removal has succeeded. A removal failure jumps to the
            // catch block and the records stay for a later attempt.
            deleteDeletedUids(context, history);
        } catch (Throwable e) {
            throw new RemoveHistoryException(e);
        }
    }

    /**
     * Marks the recorded messages as read on the server. Their folder is taken from the first
     * message id's local row and is used for the whole batch, so every UID is applied in that one
     * folder.
     */
    protected void seen(IMAPClientPoolItemInfo info, Context context, SHistory history, IHistoryCallback callback)
            throws SeenHistoryException {
        try {
            // If the first message has no local row, the handler returns without touching the
            // server.
            SMessage message = MessageDAO.getInstance().getMessage(context, history.getMessageIds()[0]);
            if (message == null) {
                return;
            }
            long fid = message.getFolderId();

            SFolder folder = FolderDAO.getInstance().getFolder(context, fid);
            IMAPFolder imapFolder = info.getClient().getFolder(folder.getName());
            IMAPUtils.openImapFolder(imapFolder, Folder.READ_WRITE);

            try {
                long[] uids = getUids(context, history);
                LogUtils.i(
                        TAG,
                        "-seen folder " + folder + " [MsgIds: " + joinUids(history.getMessageIds()) + ", Uids: "
                                + joinUids(uids) + "]");
                info.getClient().seenMessages(imapFolder, uids);
                // The callback is invoked while the remote folder is still open, so it can read
                // the folder's state right after the change.
                callback.updateFolder(context, info.account, folder, imapFolder);
            } finally {
                IMAPUtils.closeFolderSilently(imapFolder);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new SeenHistoryException(e);
        }
    }

    /**
     * Marks messages unread on the server. It works the same way as seen, but an empty or null id
     * array skips all work. The first message's row is read without a null check, so a missing row
     * ends up as UnseenHistoryException.
     */
    protected void unseen(IMAPClientPoolItemInfo info, Context context, SHistory history, IHistoryCallback callback)
            throws UnseenHistoryException {
        try {
            long[] ids = history.getMessageIds();
            if (ids != null && ids.length > 0) {
                long fid = MessageDAO.getInstance().getMessage(context, ids[0]).getFolderId();

                SFolder folder = FolderDAO.getInstance().getFolder(context, fid);
                IMAPFolder imapFolder = info.getClient().getFolder(folder.getName());
                IMAPUtils.openImapFolder(imapFolder, Folder.READ_WRITE);

                try {
                    long[] uids = getUids(context, history);
                    LogUtils.i(
                            TAG,
                            "-unseen folder " + folder + " [MsgIds: " + joinUids(history.getMessageIds())
                                    + ", Uids: " + joinUids(uids) + "]");

                    info.getClient().unseenMessages(imapFolder, uids);
                    callback.updateFolder(context, info.account, folder, imapFolder);
                } finally {
                    IMAPUtils.closeFolderSilently(imapFolder);
                }
            }
        } catch (Throwable e) {
            throw new UnseenHistoryException(e);
        }
    }

    /**
     * Sets the FLAGGED system flag on the recorded messages in the folder of the first message.
     * Like unseen, it does nothing for an empty or null id array.
     */
    protected void flag(IMAPClientPoolItemInfo info, Context context, SHistory history) throws FlagHistoryException {
        try {
            long[] ids = history.getMessageIds();
            if (ids != null && ids.length > 0) {
                long fid = MessageDAO.getInstance().getMessage(context, ids[0]).getFolderId();

                SFolder folder = FolderDAO.getInstance().getFolder(context, fid);
                IMAPFolder imapFolder = info.getClient().getFolder(folder.getName());
                IMAPUtils.openImapFolder(imapFolder, Folder.READ_WRITE);

                try {
                    long[] uids = getUids(context, history);
                    LogUtils.i(
                            TAG,
                            "-flag folder " + folder + " [MsgIds: " + joinUids(history.getMessageIds())
                                    + ", Uids: " + joinUids(uids) + "]");
                    // The flag set holds only FLAGGED, so other flags on these messages are not
                    // changed by this call.
                    info.getClient().flagMessages(imapFolder, uids, new Flags(Flags.Flag.FLAGGED));
                } finally {
                    IMAPUtils.closeFolderSilently(imapFolder);
                }
            }
        } catch (Throwable e) {
            throw new FlagHistoryException(e);
        }
    }

    /**
     * Clears the flag in the folder of the first message. Unlike flag, it reads element 0 without
     * checking the array, so an empty array ends up as UnflagHistoryException.
     */
    protected void unflag(IMAPClientPoolItemInfo info, Context context, SHistory history) throws UnflagHistoryException {
        try {
            long fid = MessageDAO.getInstance().getMessage(context, history.getMessageIds()[0]).getFolderId();

            SFolder folder = FolderDAO.getInstance().getFolder(context, fid);
            IMAPFolder imapFolder = info.getClient().getFolder(folder.getName());
            IMAPUtils.openImapFolder(imapFolder, Folder.READ_WRITE);

            try {
                long[] uids = getUids(context, history);
                LogUtils.i(
                        TAG,
                        "-unflag folder " + folder + " [MsgIds: " + joinUids(history.getMessageIds()) + ", Uids: "
                                + joinUids(uids) + "]");
                info.getClient().unflagMessages(imapFolder, uids);
            } finally {
                IMAPUtils.closeFolderSilently(imapFolder);
            }
        } catch (Throwable e) {
            throw new UnflagHistoryException(e);
        }
    }

    /**
     * Empties the recorded folder on the server.
     */
    protected void empty(IMAPClientPoolItemInfo info, Context context, SHistory history) throws EmptyHistoryException {
        try {
            SFolder folder = FolderDAO.getInstance().getFolder(context, history.getFolderId());
            IMAPFolder imapFolder = info.getClient().getFolder(folder.getName());
            IMAPUtils.openImapFolder(imapFolder, Folder.READ_WRITE);

            try {
                // The folder's UIDNEXT value is passed as the bound for the client's removal call.
                info.getClient().removeMessages(imapFolder, imapFolder.getUIDNext());
            } finally {
                IMAPUtils.closeFolderSilently(imapFolder);
            }
        } catch (Throwable e) {
            throw new EmptyHistoryException(e);
        }
    }

    /**
     * Moves messages into the destination folder as spam. When the pooled client is the
     * provider-specific subclass tested below, its spam command is sent on the source folder
     * first. Then the messages are moved the same way as in move, but without the sent-folder
     * exclusion. UID refresh failures are only logged.
     */
    protected void spam(IMAPClientPoolItemInfo info, Context context, SHistory history) throws MoveHistoryException {
        try {
            Account account = AccountManager.getInstance().getAccount(history.getAccountId());

            SFolder srcFolder = SFolderUtils.getFolder(context, account, history.getFolderId(),
                    SFolderFactory.getFolderClass(history.getFolderType()));
            SFolder dstFolder = FolderDAO.getInstance().getFolder(context, history.getDstFolderId());

            if (srcFolder == null || dstFolder == null) {
                return;
            }

            IMAPFolder srcImapFolder = info.getClient().getFolder(srcFolder.getName());
            IMAPFolder dstImapFolder = info.getClient().getFolder(dstFolder.getName());
            IMAPUtils.openImapFolder(srcImapFolder, Folder.READ_WRITE);
            IMAPUtils.openImapFolder(dstImapFolder, Folder.READ_WRITE);

            try {
                long[] uids = getUids(context, history);
                LogUtils.i(TAG, "-Spam " + srcFolder + " -> " + dstFolder + " [MsgIds: "
                        + joinUids(history.getMessageIds()) + ", Uids:" + joinUids(uids) + "]");
                Message[] messages = getMessagesByUids(info, srcImapFolder, uids);

                // The spam command runs before the move because it is addressed by UIDs in the
                // source folder, and those UIDs are no longer valid there once the messages move.
                if (info.getClient() instanceof DaumIMAPClient) {
                    LogUtils.i(TAG,
                            "-Daum Spam [MsgIds: " + joinUids(history.getMessageIds()) + ", Uids:"
                                    + joinUids(uids) + "]");
                    ((DaumIMAPClient) info.getClient()).spamMessages(srcImapFolder, uids);
                }

                if (IMAPUtils.canUseMove(account.getIncomingHost())) {
                    info.getClient().moveMessages(srcImapFolder, dstImapFolder, messages);
                } else {
                    if (IMAPUtils.canUseUIDCOPY(account.getIncomingHost())) {
                        info.getClient().copyMessages(srcImapFolder, dstImapFolder, uids);
                        info.getClient().removeMessages(srcImapFolder, messages);
                    } else {
                        info.getClient().copyMessages(srcImapFolder, dstImapFolder, messages);
                        info.getClient().removeMessages(srcImapFolder, messages);
                    }
                }
            } finally {
                IMAPUtils.closeFolderSilently(srcImapFolder);
                IMAPUtils.closeFolderSilently(dstImapFolder);
            }

            try {
                updateUids(info, context, history);
            } catch (Exception e) {
                LogUtils.w(TAG, "fail to update uids.", e);
            }
        } catch (Throwable e) {
            throw new MoveHistoryException(e);
        }
    }

    /**
     * Reverses a spam move. Unlike spam, both folder rows come from FolderDAO by id, and the
     * messages are always moved with the client's move call, with no capability check.
     */
    protected void cancelSpam(IMAPClientPoolItemInfo info, Context context, SHistory history)
            throws MoveHistoryException {
        try {
            SFolder srcFolder = FolderDAO.getInstance().getFolder(context, history.getFolderId());
            SFolder dstFolder = FolderDAO.getInstance().getFolder(context, history.getDstFolderId());

            if (srcFolder == null || dstFolder == null) {
                return;
            }

            IMAPFolder srcImapFolder = info.getClient().getFolder(srcFolder.getName());
            IMAPFolder dstImapFolder = info.getClient().getFolder(dstFolder.getName());
            IMAPUtils.openImapFolder(srcImapFolder, Folder.READ_WRITE);
            IMAPUtils.openImapFolder(dstImapFolder, Folder.READ_WRITE);

            try {
                long[] uids = getUids(context, history);
                LogUtils.i(TAG, "-cancelSpam " + srcFolder + " -> " + dstFolder
                        + " [MsgIds: " + joinUids(history.getMessageIds()) + ", Uids:" + joinUids(uids) + "]");

                Message[] messages = getMessagesByUids(info, srcImapFolder, uids);

                if (info.getClient() instanceof DaumIMAPClient) {
                    LogUtils.i(TAG,
                            "-Daum CanecelSpam [MsgIds: " + joinUids(history.getMessageIds()) + ", Uids:"
                                    + joinUids(uids) + "]");
                    ((DaumIMAPClient) info.getClient()).cancelSpamMessages(srcImapFolder, uids);
                }

                // The provider-specific cancel command, if any, has already run on the source
                // folder, so the move comes second here as well.
                info.getClient().moveMessages(srcImapFolder, dstImapFolder, messages);
            } finally {
                IMAPUtils.closeFolderSilently(srcImapFolder);
                IMAPUtils.closeFolderSilently(dstImapFolder);
            }

            try {
                updateUids(info, context, history);
            } catch (Exception e) {
                LogUtils.w(TAG, "fail to update uids.", e);
            }
        } catch (Throwable e) {
            throw new MoveHistoryException(e);
        }
    }

    /**
     * Maps the history's local message ids to server UIDs, keeping their order. Ids with no local
     * row or with UID -1 are skipped. For example, ids {5, 6, 7} where 6 is missing and 7 has UID
     * -1 give {uid of 5}.
     */
    public long[] getUids(Context context, SHistory history) {
        long[] ids = history.getMessageIds();

        List<Long> uids = new ArrayList<Long>();

        MessageDAO messageDao = MessageDAO.getInstance();
        for (int i = 0; i < ids.length; i++) {
            SMessage message = messageDao.getMessage(context, ids[i]);
            if (message != null && message.getUid() != -1) {
                uids.add(Long.valueOf(message.getUid()));
            }
        }

        // Always returns an array and never null. An empty array means no usable UIDs.
        return uids.size() > 0 ? ArrayUtils.toPrimitive(uids.toArray(new Long[uids.size()])) : new long[0];
    }

    /**
     * Like getUids, but it reads UIDs from the deleted-message table and keeps only values greater
     * than zero, so 0 and negative markers are dropped.
     */
    public long[] getDeletedUids(Context context, SHistory history) {
        long[] ids = history.getMessageIds();

        List<Long> uids = new ArrayList<Long>();

        for (int i = 0; i < ids.length; i++) {
            long uid = DeletedMessageDAO.getInstance().getUid(context, ids[i]);
            if (uid > 0) {
                uids.add(Long.valueOf(uid));
            }
        }

        return uids.size() > 0 ? ArrayUtils.toPrimitive(uids.toArray(new Long[uids.size()])) : new long[0];
    }

    /**
     * Removes the deleted-message record for each history id. Each id has its own try block, so
     * one failure is logged and the remaining ids are still processed.
     */
    private static void deleteDeletedUids(Context context, SHistory history) {
        long[] ids = history.getMessageIds();

        for (int i = 0; i < ids.length; i++) {
            try {
                DeletedMessageDAO.getInstance().delete(context, ids[i]);
            } catch (Throwable e) {
                LogUtils.e(TAG, "Cannot delete deletedUid - messageId : " + ids[i], e);
            }
        }
    }

    /**
     * Finds each message's UID in the destination folder by its Message-ID and saves it on the
     * local row. It returns the messages that threw, for the caller to retry. Messages that are
     * not found, and messages with no Message-ID, are neither updated nor returned. The exceptions
     * list may be null. When it is given, it collects one exception per failed message. One remote
     * folder handle is reused across the loop and is closed once at the end.
     */
    static ArrayList<SMessage> updateUidsInternal(IMAPClientPoolItemInfo info, Context context, SFolder srcFolder,
            SFolder dstFolder, ArrayList<SMessage> sMsgs, ArrayList<Exception> exceptions) {
        IMAPFolder folder = null;
        ArrayList<SMessage> failedMsg = new ArrayList<SMessage>();

        for (SMessage sMsg : sMsgs) {
            // Stops the whole loop, not just this message, because without a destination or a
            // client no later message can be resolved either.
            if (dstFolder == null || info == null || info.getClient() == null) {
                break;
            }
            if (sMsg == null) {
                continue;
            }
            try {
                // After a disconnect, the folder handle is fetched again. The new handle is not
                // open, so the next check reopens it.
                if (!info.getClient().isConnected()) {
                    folder = info.getClient().getFolder(dstFolder.getName());
                    LogUtils.w(TAG, "updateUidsInternal/connect again");
                }
                // The folder is opened lazily on the first message and again after it was closed
                // or the client reconnected.
                if (folder == null || !folder.isOpen()) {
                    folder = info.getClient().getFolder(dstFolder.getName());
                    IMAPUtils.openImapFolder(folder, Folder.READ_WRITE, true);
                    LogUtils.w(TAG, "updateUidsInternal/open folder");
                }

                String mid = sMsg.getMsgId();

                Message[] messages = null;

                // A null Message-ID skips both the search and the block scan below, so that
                // message is left unchanged.
                if (mid != null) {
                    messages = folder.search(new MessageIDTerm(mid));
                }

                // Only the first search hit is used. If the same Message-ID appears twice, the
                // first match decides the UID.
                if (messages != null && messages.length > 0) {
                    long uid = folder.getUID(messages[0]);
                    // In test mode the stored UID is -1 unless source and destination are the same
                    // object. This uses reference equality, not equals.
                    if (HISTORY_TEST) {
                        LogUtils.i(
                                TAG,
                                "-UpdateUid(search) [folder:" + srcFolder + ", uId:" + sMsg.getUid() + "] -> [folder: "
                                        + dstFolder + ", uId:" + (srcFolder == dstFolder ? uid : -1) + "]");
                        sMsg.setUid(srcFolder == dstFolder ? uid : -1);
                    } else {
                        LogUtils.i(TAG, "-UpdateUid(search) [folder:" + srcFolder + ", uId:" + sMsg.getUid()
                                + "] -> [folder: " + dstFolder + ", uId:" + uid + "]");
                        sMsg.setUid(uid);
                    }
                    MessageDAO.getInstance().update(context, sMsg);
                    continue;
                }

                // search failed: scan the folder backwards in blocks of 50 messages
                int updateIdx = folder.getMessageCount() - 50;
                // Scans backward from the newest message in blocks of 50 sequence numbers. Both
                // ends are inclusive, so neighbouring blocks share one message. For 120 messages
                // the blocks are 70–120, 20–70 and then 1–20, because the start is clamped to 1,
                // and the loop ends when endIdx drops to -30.
                int endIdx = folder.getMessageCount();
                boolean isMoveMessageFind = false;
                while (mid != null && !isMoveMessageFind && endIdx > 0) {
                    if (updateIdx <= 0) {
                        updateIdx = 1;
                    }
                    messages = folder.getMessages(updateIdx, endIdx);

                    // Message-ID and UID are prefetched for the whole block, so the comparison
                    // below does not need a server round trip per message.
                    FetchProfile fp = new FetchProfile();
                    fp.add("Message-ID");
                    fp.add(UIDFolder.FetchProfileItem.UID);
                    folder.fetch(messages, fp);

                    for (int i = 0; i < messages.length; i++) {
                        if (!(messages[i] instanceof IMAPMessage)) {
                            continue;
                        }
                        IMAPMessage imsg = (IMAPMessage) messages[i];
                        // TextUtils.equals treats two nulls as equal, but mid is known to be
                        // non-null here, so a message with no Message-ID header never matches.
                        if (TextUtils.equals(imsg.getMessageID(), mid)) {
                            long uid = folder.getUID(imsg);
                            if (HISTORY_TEST) {
                                LogUtils.i(
                                        TAG,
                                        "-UpdateUid(fetch) [folder:" + srcFolder + ", uId:" + sMsg.getUid()
                                                + "] -> [folder: " + dstFolder + ", uId:"
                                                + (srcFolder == dstFolder ? uid : -1) + "]");
                                sMsg.setUid(srcFolder == dstFolder ? uid : -1);
                            } else {
                                LogUtils.i(TAG, "-UpdateUid(fetch) [folder:" + srcFolder + ", uId:" + sMsg.getUid()
                                        + "] -> [folder: " + dstFolder + ", uId:" + uid + "]");
                                sMsg.setUid(uid);
                            }
                            MessageDAO.getInstance().update(context, sMsg);
                            isMoveMessageFind = true;
                            break;
                        }
                    }
                    // Both bounds move down by 50 even after the start was clamped to 1, which
                    // pushes endIdx to 0 or below and ends the loop.
                    endIdx -= 50;
                    updateIdx -= 50;
                }
            } catch (Exception e) {
                e.printStackTrace();
                failedMsg.add(sMsg);
                if (exceptions != null) {
                    exceptions.add(e);
                }
            }
        }

        // Closes the one folder handle that the loop may have opened. If no message reached the
        // open step, the handle is null.
        IMAPUtils.closeFolderSilently(folder);
        return failedMsg;
    }

    /**
     * Refreshes local UIDs after a server move by searching the destination folder for each moved
     * message. It is skipped for accounts of the provider constant checked here, and when the
     * destination folder row is missing.
     */
    private static void updateUids(IMAPClientPoolItemInfo info, Context context, SHistory history) {
        Account account = AccountManager.getInstance().getAccount(history.getAccountId());
        if (account.getServiceProvider() == MailServiceProvider.DAUM) {
            LogUtils.i(TAG, "- DO NOT NEED updateUids. DAUM Account");
            return;
        }

        long[] ids = history.getMessageIds();

        SFolder srcFolder = FolderDAO.getInstance().getFolder(context, history.getFolderId());
        SFolder dstFolder = FolderDAO.getInstance().getFolder(context, history.getDstFolderId());

        LogUtils.i(TAG,
                "-updateUids " + srcFolder + " -> " + dstFolder + " [MsgIds: " + joinUids(ids) + "]");

        if (dstFolder == null) {
            return;
        }

        ArrayList<SMessage> sMsgs = new ArrayList<SMessage>();

        for (int i = 0; i < ids.length; i++) {
            long id = ids[i];

            // A missing row adds null to the list. updateUidsInternal skips null entries.
            SMessage sMsg = MessageDAO.getInstance().getMessage(context, id);

            sMsgs.add(sMsg);
        }

        // The first pass passes null for the exceptions list, so only retry passes collect
        // exceptions.
        ArrayList<SMessage> failedMsgs = updateUidsInternal(info, context, srcFolder, dstFolder, sMsgs, null);

        // Because of the pre-decrement, the loop runs with retry 2 and then 1. That gives at most
        // two retries, or three passes in total, and each retry handles only the messages that
        // failed before.
        int retry = 3;
        ArrayList<Exception> exceptions = new ArrayList<Exception>();
        while (--retry > 0 && failedMsgs.size() > 0) {
            LogUtils.w(TAG, "updateUidsInternal/try again/" + failedMsgs.size() + " retry:" + retry);
            exceptions.clear();
            failedMsgs = updateUidsInternal(info, context, srcFolder, dstFolder, failedMsgs, exceptions);
        }
        // Only the exceptions from the last pass are reported. Each gets a crash report with its
        // message text, and only the final one also carries its Throwable.
        if (failedMsgs.size() > 0) {
            for (int i = 0; i < exceptions.size(); i++) {
                if (i + 1 == exceptions.size()) { // last error.
                    LogUtils.makeCrashReport("updateUID exception" + exceptions.get(i).getMessage(), exceptions.get(i));
                } else {
                    LogUtils.makeCrashReport("updateUID exception" + exceptions.get(i).getMessage(), null);
                }
            }
        }
    }

    /**
     * Refreshes the UID of one message on its own connection, using the same search-and-retry
     * logic as updateUids. When the optional latch is given, it is counted down at the end so a
     * waiting thread knows this update has finished.
     */
    public static class UpdateUIDThread extends Thread {
        Context context;
        SFolder srcFolder;
        SFolder dstFolder;
        SMessage sms;
        CountDownLatch cdl;
        Account account;

        public UpdateUIDThread(Context c, Account acc, SFolder src, SFolder dst, SMessage sms, CountDownLatch cdl) {
            this.context = c;
            this.srcFolder = src;
            this.dstFolder = dst;
            this.sms = sms;
            this.account = acc;
            this.cdl = cdl;
        }

        @Override
        public void run() {
            // A new client is created for this thread instead of borrowing the pool's, and it is
            // released at the end of run.
            IMAPClientPoolItemInfo info = new IMAPClientPoolItemInfo(IMAPClientFactory.create(account, false), account);
            ArrayList<SMessage> sMsgs = new ArrayList<SMessage>();
            sMsgs.add(sms);
            ArrayList<SMessage> failedMsgs = updateUidsInternal(info, context, srcFolder, dstFolder, sMsgs, null);
            int retry = 3;
            ArrayList<Exception> exceptions = new ArrayList<Exception>();
            while (--retry > 0 && failedMsgs.size() > 0) {
                LogUtils.w(TAG, "updateUidsInternal/try again/" + failedMsgs.size() + " retry:" + retry);
                exceptions.clear();
                failedMsgs = updateUidsInternal(info, context, srcFolder, dstFolder, failedMsgs, exceptions);
            }
            if (failedMsgs.size() > 0) {
                for (int i = 0; i < exceptions.size(); i++) {
                    if (i + 1 == exceptions.size()) { // last error.
                        LogUtils.makeCrashReport("updateUidsInternal exception" + exceptions.get(i).getMessage(),
                                exceptions.get(i));
                    } else {
                        LogUtils.makeCrashReport("updateUidsInternal exception" + exceptions.get(i).getMessage(), null);
                    }

                }
            }
            if (info.getClient() != null) {
                info.getClient().release();
            }
            // Drops the Context reference once the work is done, so the finished thread object no
            // longer holds it.
            context = null;
            // The latch is counted down last, after the client is released, so a waiter resumes
            // only after cleanup.
            if (cdl != null) {
                cdl.countDown();
            }
        }
    }

    /**
     * Builds a log string such as "[a], [b]," from message subjects. The final trim removes only
     * the trailing space. Any exception, including a null array, is swallowed, and whatever was
     * built so far is returned.
     */
    private static String joinSubjects(Message[] messages) {
        StringBuffer sb = new StringBuffer();
        try {
            for (Message msg : messages) {
                sb.append("[" + msg.getSubject());
                sb.append("], ");
            }
        } catch (Exception e) {
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Joins ids with commas, so {1, 2, 3} becomes "1,2,3". A null array throws inside the try
     * block and yields an empty string.
     */
    private static String joinUids(long[] ids) {
        StringBuffer sb = new StringBuffer();
        try {
            for (long id : ids) {
                sb.append(id);
                sb.append(",");
            }
        } catch (Exception e) {
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Callback used by seen and unseen to refresh the local folder from the still-open remote
     * folder after the flag change.
     */
    interface IHistoryCallback {
        public void updateFolder(Context context, Account account, SFolder localFolder, IMAPFolder remoteFolder);
    }
}
