/*
 * Replays a queued local mail action (an SHistory record) against an IMAP server through the
 * client held by an ImapPoolItem. Most operations resolve the local folder rows and message UIDs
 * from the DAOs, open the IMAP folders read-write, call the client, and close the folders in a
 * finally block; several also report the source folder back through IHistoryCallback. Failures are
 * wrapped into an operation-specific HistoryException subclass. After operations that relocate
 * messages (move, spam, cancelSpam), updateUids searches the destination folder by Message-ID to
 * store each message's new UID and retries failed messages. UpdateUIDThread runs the same lookup
 * for one message on its own connection.
 */
package net.daum.android.solmail.sync.imap;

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
import javax.mail.search.SearchTerm;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.DeletedMessageDAO;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.exception.EmptyHistoryException;
import net.daum.android.solmail.exception.FlagHistoryException;
import net.daum.android.solmail.exception.FolderCreateHistoryException;
import net.daum.android.solmail.exception.FolderEmptyException;
import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.exception.MoveHistoryException;
import net.daum.android.solmail.exception.RemoveHistoryException;
import net.daum.android.solmail.exception.SeenHistoryException;
import net.daum.android.solmail.exception.UnflagHistoryException;
import net.daum.android.solmail.exception.UnseenHistoryException;
import net.daum.android.solmail.factory.IMAPClientFactory;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SHistory;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.sync.AbstractSyncHistory;
import net.daum.android.solmail.sync.IHistoryCallback;
import net.daum.android.solmail.sync.imap.daum.DaumIMAPClient;
import net.daum.android.solmail.sync.imap.imapPool.AbstractPoolItem;
import net.daum.android.solmail.sync.imap.imapPool.ImapPoolItem;
import net.daum.android.solmail.uiSync.Observable.SyncObservable;
import net.daum.android.solmail.util.IMAPUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SFolderUtils;

import org.apache.commons.lang.ArrayUtils;

public class ImapSyncHistory extends AbstractSyncHistory {

	/**
	 * When true, updateMessageUids still looks up the destination UID but stores -1 unless the
	 * source and destination SFolder are the same object, and logs that stored value.
	 */
	public static boolean HISTORY_TEST = false; // test switch
	/* Thread safe singleton implementation */
	public static ImapSyncHistory getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Holder idiom: the JVM initialises this nested class, and so creates the instance, the first
	 * time getInstance reads the field.
	 */
	static final class InstanceHolder {
		static volatile ImapSyncHistory instance = new ImapSyncHistory();
	}

	protected ImapSyncHistory() { }
	
	@Override
	public void folderCreate(AbstractPoolItem pItem, Context pContext, SHistory pHistory) throws HistoryException {
		try {
			SFolder folder = SFolderUtils.getFolder(pContext, AccountManager.getInstance().getAccount(pHistory.getAccountId()), pHistory.getFolderId(), SFolderFactory.getFolderClass(pHistory.getFolderType()));
			// A missing folder is thrown here so the catch below wraps it into
			// FolderCreateHistoryException like any server error.
			if (folder == null) {
				throw new FolderEmptyException("ID:" + pHistory.getFolderId() + " clazz:" + SFolderFactory.getFolderClass(pHistory.getFolderType()) + " empty");
			}
			LogUtils.i("HISTORY_SYNC", "-folderCreate folder " + folder);
			((ImapPoolItem) pItem).getClient().createFolder(folder.getName());
		} catch (Throwable e) {
			// Errors whose cause is a class listed in SyncObservable.ErrorExceptionMap are only
			// logged; anything else also produces a crash report. Either way the caller receives
			// FolderCreateHistoryException. The move and remove operations handle failures the
			// same way.
			if(e.getCause() != null && SyncObservable.ErrorExceptionMap.containsKey(e.getCause().getClass())) {
				LogUtils.exception("HISTORY_SYNC", "folderCreate", e);
			} else {
				LogUtils.makeCrashReport("folderCreate", e);
			}
			throw new FolderCreateHistoryException(e);
		}
	}

	/**
	 * Fetches Message objects for the given UIDs and drops null entries, so the result can be
	 * shorter than pUids; e.g. UIDs [10, 11, 12] with 11 gone on the server yield two messages.
	 * The returned array is non-null, possibly empty.
	 */
	private static Message[] getMessagesByUids(AbstractPoolItem pItem, IMAPFolder pSrcIMapFolder, long[] pUids) throws MessagingException {
		Message[] messages = ((ImapPoolItem) pItem).getClient().getMessagesByUID(pSrcIMapFolder, pUids);
		ArrayList<Message> list = new ArrayList<Message>();
		for (Message message : messages) {
			if (message != null) {
				list.add(message);
			}
		}
		if (list.size() == 0) {
			return new Message[0];
		}
		return list.toArray(new Message[list.size()]);
	}
	
	@Override
	public void move(AbstractPoolItem pItem, Context pContext, SHistory pHistory, IHistoryCallback pHistoryCallback) throws HistoryException {
		try {
			Account account = AccountManager.getInstance().getAccount(pHistory.getAccountId());
			SFolder srcFolder = SFolderUtils.getFolder(pContext, account, pHistory.getFolderId(), SFolderFactory.getFolderClass(pHistory.getFolderType()));
			SFolder dstFolder = FolderDAO.getInstance().getFolder(pContext, pHistory.getDstFolderId());
			
			// When the source or destination folder no longer exists locally, the method returns
			// without error, so nothing is sent to the server.
			if (srcFolder == null || dstFolder == null) {
				return;
			}

			IMAPFolder srcIMapFolder = ((ImapPoolItem) pItem).getClient().getFolder(srcFolder.getName());
			IMAPFolder dstIMapFolder = ((ImapPoolItem) pItem).getClient().getFolder(dstFolder.getName());
			// The source is opened before the try, so the finally only runs once it is open; the
			// destination is opened inside, so a failure there still closes the source.
			IMAPUtils.openImapFolder(srcIMapFolder, Folder.READ_WRITE);
			try {
				IMAPUtils.openImapFolder(dstIMapFolder, Folder.READ_WRITE);
				long[] uids = getUids(pContext, pHistory);
				LogUtils.i("HISTORY_SYNC", "[REMOVE]  - move folder " + srcFolder + " [MsgIds: " + getStringForLog(pHistory.getMessageIds()) + ", Uids: "
						+ getStringForLog(uids) + "]");
				Message[] messages = getMessagesByUids(pItem, srcIMapFolder, uids);
				
				// A count mismatch means some stored UIDs had no message on the server. It is
				// crash-reported only for MailServiceProvider.DAUM accounts, and the move
				// continues with the messages that were found.
				if (uids != null && messages != null && uids.length != messages.length) {
					if (AccountManager.getInstance().getAccount(pHistory.getAccountId()).getServiceProvider() ==  MailServiceProvider.DAUM)
						LogUtils.makeCrashReport("ids:" + getStringForLog(pHistory.getMessageIds()) + " uids:" 
								+ getStringForLog(uids) + " messages:" + getStringForLog(messages)
								, new MoveHistoryException(new Exception("SomethingMissed")));
					}
				
				// Chooses the server operation by what the incoming host supports: a single MOVE
				// (not used when the destination is a DaumSentFolder), otherwise a UID-based copy,
				// otherwise a copy of the fetched Message objects. The two copy paths then remove
				// the originals from the source.
				if (IMAPUtils.canUseMove(account.getIncomingHost()) && !(dstFolder instanceof DaumSentFolder)) {
					((ImapPoolItem) pItem).getClient().moveMessages(srcIMapFolder, dstIMapFolder, messages);
				} else if (IMAPUtils.canUseUIDCOPY(account.getIncomingHost())) {
					((ImapPoolItem) pItem).getClient().copyMessages(srcIMapFolder, dstIMapFolder, uids);
					((ImapPoolItem) pItem).getClient().removeMessages(srcIMapFolder, messages);
				} else { 
					((ImapPoolItem) pItem).getClient().copyMessages(srcIMapFolder, dstIMapFolder, messages);
					((ImapPoolItem) pItem).getClient().removeMessages(srcIMapFolder, messages);
				}
				
				// The source folder is passed to the callback while still open, before the finally
				// closes it.
				pHistoryCallback.updateFolder(pContext, ((ImapPoolItem) pItem).getAccount(), srcFolder, srcIMapFolder);
			} finally {
				IMAPUtils.closeFolderSilently(srcIMapFolder);
				IMAPUtils.closeFolderSilently(dstIMapFolder);
			}
			
			try {
				// UIDs are re-resolved only after both folders are closed, and updateUids opens
				// the destination again on its own. A failure here is logged or crash-reported but
				// does not fail the move, since the server change has already been made.
				updateUids(pItem, pContext, pHistory);
			} catch (Exception e) {
				if (e.getCause() != null && SyncObservable.ErrorExceptionMap.containsKey(e.getCause().getClass())) {
					LogUtils.exception("HISTORY_SYNC", "update uids", e);
					return;
				}
				LogUtils.makeCrashReport("update uids " + pHistory, e);
			}
		} catch (Throwable e) {
			if (e.getCause() != null && SyncObservable.ErrorExceptionMap.containsKey(e.getCause().getClass())) {
				LogUtils.exception("HISTORY_SYNC", "move", e);
			} else {
				LogUtils.makeCrashReport("move history :" + pHistory, e);
			}
			// The destination is looked up again because the one in the try is out of scope. A
			// failed move into a TrashFolder is raised as RemoveHistoryException instead of
			// MoveHistoryException.
			SFolder dstFolder = FolderDAO.getInstance().getFolder(pContext, pHistory.getDstFolderId());
			if(dstFolder instanceof TrashFolder) {
				throw new RemoveHistoryException(e);
			}
			
			throw new MoveHistoryException(e);
		}
	}

	@Override
	public void remove(AbstractPoolItem pItem, Context pContext, SHistory pHistory, IHistoryCallback pHistoryCallback) throws HistoryException {
		try {
			SFolder folder = FolderDAO.getInstance().getFolder(pContext, pHistory.getFolderId());
			IMAPFolder imapFolder = ((ImapPoolItem) pItem).getClient().getFolder(folder.getName());
			IMAPUtils.openImapFolder(imapFolder, Folder.READ_WRITE);
			try {
				// UIDs come from DeletedMessageDAO, not MessageDAO. When none are found, no server
				// call is made, but the folder is still reported through the callback.
				long[] uids = getDeletedUids(pContext, pHistory);
				if (uids.length > 0) {
					LogUtils.i("HISTORY_SYNC", "-remove folder " + folder + " [MsgIds: " + getStringForLog(pHistory.getMessageIds()) + ", Uids: "
							+ getStringForLog(uids) + "]");
					Message[] messages = getMessagesByUids(pItem, imapFolder, uids);
					((ImapPoolItem) pItem).getClient().removeMessages(imapFolder, messages);
				}
				pHistoryCallback.updateFolder(pContext, ((ImapPoolItem) pItem).getAccount(), folder, imapFolder);
			} finally {
				IMAPUtils.closeFolderSilently(imapFolder);
			}

			// Runs only when the server removal and the callback finished without throwing, so a
			// failed removal keeps its deleted-UID rows.
			deleteDeletedUids(pContext, pHistory);
		} catch (Throwable e) {
			if (e.getCause() != null && SyncObservable.ErrorExceptionMap.containsKey(e.getCause().getClass())) {
				LogUtils.exception("HISTORY_SYNC", "remove", e);
			} else {
				LogUtils.makeCrashReport("remove " + pHistory, e);
			}
			throw new RemoveHistoryException(e);
		}
	}

	@Override
	public void seen(AbstractPoolItem pItem, Context pContext, SHistory pHistory, IHistoryCallback pHistoryCallback) throws HistoryException {
		try {
			// The first message id decides the folder for the whole batch, so all ids in one
			// history are expected to share that folder. A missing first message makes the call a
			// no-op.
			SMessage message = MessageDAO.getInstance().getMessage(pContext, pHistory.getMessageIds()[0]);
			if (message != null) {
				long folderId = message.getFolderId();

				SFolder folder = FolderDAO.getInstance().getFolder(pContext, folderId);
				if (folder == null) {
					throw new FolderEmptyException("folderId:" + folderId + " is not exist");
				}
				IMAPFolder imapFolder = ((ImapPoolItem) pItem).getClient().getFolder(folder.getName());
				IMAPUtils.openImapFolder(imapFolder, Folder.READ_WRITE);
				try {
					long[] uids = getUids(pContext, pHistory);
					LogUtils.i("HISTORY_SYNC", "-seen folder " + folder + " [MsgIds: " + getStringForLog(pHistory.getMessageIds()) + ", Uids: "
							+ getStringForLog(uids) + "]");
					((ImapPoolItem) pItem).getClient().seenMessages(imapFolder, uids);
					pHistoryCallback.updateFolder(pContext, ((ImapPoolItem) pItem).getAccount(), folder, imapFolder);
				} finally {
					IMAPUtils.closeFolderSilently(imapFolder);
				}
			}
		} catch (Throwable e) {
			// Every failure, including a missing folder, surfaces as SeenHistoryException without
			// the logging that move and remove do.
			throw new SeenHistoryException(e);
		}
	}

	@Override
	public void unseen(AbstractPoolItem pItem, Context pContext, SHistory pHistory, IHistoryCallback pHistoryCallback) throws HistoryException {
		try {
			long[] messageIds = pHistory.getMessageIds();

			// Null or empty id lists return early, before the first id is indexed.
			if (messageIds == null || messageIds.length <= 0) {
				return;
			}
			
			SMessage message = MessageDAO.getInstance().getMessage(pContext, messageIds[0]);
			long folderId = message.getFolderId();
			
			SFolder folder = FolderDAO.getInstance().getFolder(pContext, folderId);
			if (folder == null) {
				throw new FolderEmptyException("folderId:" + folderId + " is not exist");
			}
			IMAPFolder imapFolder = ((ImapPoolItem) pItem).getClient().getFolder(folder.getName());
			IMAPUtils.openImapFolder(imapFolder, Folder.READ_WRITE);
			try {
				// getUids skips ids without a stored UID, so only messages with a known server UID
				// are changed.
				long[] uids = getUids(pContext, pHistory);
				LogUtils.i("HISTORY_SYNC", "-unseen folder " + folder + " [MsgIds: " + getStringForLog(pHistory.getMessageIds()) + ", Uids: "
						+ getStringForLog(uids) + "]");
				((ImapPoolItem) pItem).getClient().unseenMessages(imapFolder, uids);
				pHistoryCallback.updateFolder(pContext, ((ImapPoolItem) pItem).getAccount(), folder, imapFolder);
			} finally {
				IMAPUtils.closeFolderSilently(imapFolder);
			}
		} catch (Throwable e) {
			throw new UnseenHistoryException(e);
		}
	}

	@Override
	public void flag(AbstractPoolItem pItem, Context pContext, SHistory pHistory, IHistoryCallback pHistoryCallback) throws HistoryException {
		try {
			long[] messageIds = pHistory.getMessageIds();
			if (messageIds == null || messageIds.length <= 0) {
				return;
			}
			SMessage message = MessageDAO.getInstance().getMessage(pContext, messageIds[0]);
			// Unlike unseen, a missing first message is raised as FolderEmptyException and so ends
			// as FlagHistoryException.
			if (message == null) {
				throw new FolderEmptyException("message id:" + messageIds[0] + " is not exist");
			}
			
			SFolder folder = FolderDAO.getInstance().getFolder(pContext, message.getFolderId());
			if (folder == null) {
				throw new FolderEmptyException("folderId:" + message.getFolderId() + " is not exist");
			}
			IMAPFolder imapFolder = ((ImapPoolItem) pItem).getClient().getFolder(folder.getName());
			IMAPUtils.openImapFolder(imapFolder, Folder.READ_WRITE);
			try {
				long[] uids = getUids(pContext, pHistory);
				LogUtils.i("HISTORY_SYNC", "-flag folder " + folder + " [MsgIds: " + getStringForLog(pHistory.getMessageIds()) + ", Uids: "
						+ getStringForLog(uids) + "]");
				((ImapPoolItem) pItem).getClient().flagMessages(imapFolder, uids, new Flags(Flags.Flag.FLAGGED));
				pHistoryCallback.updateFolder(pContext, ((ImapPoolItem) pItem).getAccount(), folder, imapFolder);
			} finally {
				IMAPUtils.closeFolderSilently(imapFolder);
			}
		} catch (Throwable e) {
			throw new FlagHistoryException(e);
		}
	}

	@Override
	public void unflag(AbstractPoolItem pItem, Context pContext, SHistory pHistory, IHistoryCallback pHistoryCallback) throws HistoryException {
		try {
			long folderId = MessageDAO.getInstance().getMessage(pContext, pHistory.getMessageIds()[0]).getFolderId();
			SFolder folder = FolderDAO.getInstance().getFolder(pContext, folderId);
			if (folder == null) {
				throw new FolderEmptyException("folderId:" + folderId + " is not exist");
			}
			IMAPFolder imapFolder = ((ImapPoolItem) pItem).getClient().getFolder(folder.getName());
			IMAPUtils.openImapFolder(imapFolder, Folder.READ_WRITE);
			try {
				long[] uids = getUids(pContext, pHistory);
				LogUtils.i("HISTORY_SYNC", "-unflag folder " + folder + " [MsgIds: " + getStringForLog(pHistory.getMessageIds()) + ", Uids: "
						+ getStringForLog(uids) + "]");
				((ImapPoolItem) pItem).getClient().unflagMessages(imapFolder, uids);
				pHistoryCallback.updateFolder(pContext, ((ImapPoolItem) pItem).getAccount(), folder, imapFolder);
			} finally {
				IMAPUtils.closeFolderSilently(imapFolder);
			}
		} catch (Throwable e) {
			throw new UnflagHistoryException(e);
		}
	}

	@Override
	public void empty(AbstractPoolItem pItem, Context pContext, SHistory pHistory) throws HistoryException {
		try {
			SFolder folder = FolderDAO.getInstance().getFolder(pContext, pHistory.getFolderId());
			if (folder == null) {
				throw new FolderEmptyException("folderId:" + pHistory.getFolderId() + " is not exist");
			}
			// Passes the folder's UIDNEXT value to removeMessages; the history's message ids are
			// not used by this operation.
			IMAPFolder imapFolder = ((ImapPoolItem) pItem).getClient().getFolder(folder.getName());
			IMAPUtils.openImapFolder(imapFolder, Folder.READ_WRITE);
			try {
				((ImapPoolItem) pItem).getClient().removeMessages(imapFolder, imapFolder.getUIDNext());
			} finally {
				IMAPUtils.closeFolderSilently(imapFolder);
			}
		} catch (Throwable e) {
			throw new EmptyHistoryException(e);
		}
	}

	@Override
	public void spam(AbstractPoolItem pItem, Context pContext, SHistory pHistory, IHistoryCallback pHistoryCallback) throws HistoryException {
		try {
			Account account = AccountManager.getInstance().getAccount(pHistory.getAccountId());
			// Resolves the folders and returns silently on a missing folder, the same way as move.
			SFolder srcFolder = SFolderUtils.getFolder(pContext, account, pHistory.getFolderId(), SFolderFactory.getFolderClass(pHistory.getFolderType()));
			SFolder dstFolder = FolderDAO.getInstance().getFolder(pContext, pHistory.getDstFolderId());

			if (srcFolder == null || dstFolder == null) {
				return;
			}

			IMAPFolder srcIMapFolder = ((ImapPoolItem) pItem).getClient().getFolder(srcFolder.getName());
			IMAPFolder dstIMapFolder = ((ImapPoolItem) pItem).getClient().getFolder(dstFolder.getName());
			IMAPUtils.openImapFolder(srcIMapFolder, Folder.READ_WRITE);
			try {
				IMAPUtils.openImapFolder(dstIMapFolder, Folder.READ_WRITE);
				long[] uids = getUids(pContext, pHistory);
				LogUtils.i("HISTORY_SYNC",
						"-Spam " + srcFolder + " -> " + dstFolder + " [MsgIds: " + getStringForLog(pHistory.getMessageIds()) + ", Uids:"
								+ getStringForLog(uids) + "]");
				Message[] messages = getMessagesByUids(pItem, srcIMapFolder, uids);
				// With a DaumIMAPClient, the provider-specific spam command is sent on the UIDs
				// first, and the messages are then relocated as in move. The MOVE path here has no
				// DaumSentFolder exception.
				if (((ImapPoolItem) pItem).getClient() instanceof DaumIMAPClient) {
					LogUtils.i("HISTORY_SYNC",
							"-Daum Spam [MsgIds: " + getStringForLog(pHistory.getMessageIds()) + ", Uids:" + getStringForLog(uids) + "]");
					((DaumIMAPClient) ((ImapPoolItem) pItem).getClient()).spamMessages(srcIMapFolder, uids);
				}
				if (IMAPUtils.canUseMove(account.getIncomingHost())) {
					((ImapPoolItem) pItem).getClient().moveMessages(srcIMapFolder, dstIMapFolder, messages);
				} else if (IMAPUtils.canUseUIDCOPY(account.getIncomingHost())) {
					((ImapPoolItem) pItem).getClient().copyMessages(srcIMapFolder, dstIMapFolder, uids);
					((ImapPoolItem) pItem).getClient().removeMessages(srcIMapFolder, messages);
				} else { 
					((ImapPoolItem) pItem).getClient().copyMessages(srcIMapFolder, dstIMapFolder, messages);
					((ImapPoolItem) pItem).getClient().removeMessages(srcIMapFolder, messages);
				}

			} finally {
				IMAPUtils.closeFolderSilently(srcIMapFolder);
				IMAPUtils.closeFolderSilently(dstIMapFolder);
			}

			// Same UID refresh as move; failures there are logged but do not fail the spam action.
			try {
				updateUids(pItem, pContext, pHistory);
			} catch (Exception e) {
				if (e.getCause() != null && SyncObservable.ErrorExceptionMap.containsKey(e.getCause().getClass())) {
					LogUtils.exception("HISTORY_SYNC", "update uids", e);
					return;
				}
				LogUtils.makeCrashReport("update uids " + pHistory, e);
			}
		} catch (Throwable e) {
			// Spam failures are reported as MoveHistoryException.
			throw new MoveHistoryException(e);
		}
	}
	
	@Override
	public void cancelSpam(AbstractPoolItem pItem, Context pContext, SHistory pHistory, IHistoryCallback pHistoryCallback) throws HistoryException {
		try {
			Account account = AccountManager.getInstance().getAccount(pHistory.getAccountId());
			// Both folders come from FolderDAO by id, whereas spam resolves the source through
			// SFolderUtils.
			SFolder srcFolder = FolderDAO.getInstance().getFolder(pContext, pHistory.getFolderId());
			SFolder dstFolder = FolderDAO.getInstance().getFolder(pContext, pHistory.getDstFolderId());

			if (srcFolder == null || dstFolder == null) {
				return;
			}

			IMAPFolder srcIMapFolder = ((ImapPoolItem) pItem).getClient().getFolder(srcFolder.getName());
			IMAPFolder dstIMapFolder = ((ImapPoolItem) pItem).getClient().getFolder(dstFolder.getName());
			
			IMAPUtils.openImapFolder(srcIMapFolder, Folder.READ_WRITE);
			
			try {
				IMAPUtils.openImapFolder(dstIMapFolder, Folder.READ_WRITE);
				long[] uids = getUids(pContext, pHistory);
				LogUtils.i("HISTORY_SYNC",
						"-cancelSpam " + srcFolder + " -> " + dstFolder + " [MsgIds: " + getStringForLog(pHistory.getMessageIds()) + ", Uids:"
								+ getStringForLog(uids) + "]");
				Message[] messages = getMessagesByUids(pItem, srcIMapFolder, uids);
				// cancelSpamMessages is sent before the relocation, mirroring spam.
				if (((ImapPoolItem) pItem).getClient() instanceof DaumIMAPClient) {
					LogUtils.i("HISTORY_SYNC",
							"-Daum CanecelSpam [MsgIds: " + getStringForLog(pHistory.getMessageIds()) + ", Uids:" + getStringForLog(uids) + "]");
					((DaumIMAPClient) ((ImapPoolItem) pItem).getClient()).cancelSpamMessages(srcIMapFolder, uids);
				}
				if (IMAPUtils.canUseMove(account.getIncomingHost())) {
					((ImapPoolItem) pItem).getClient().moveMessages(srcIMapFolder, dstIMapFolder, messages);
				} else if (IMAPUtils.canUseUIDCOPY(account.getIncomingHost())) {
					((ImapPoolItem) pItem).getClient().copyMessages(srcIMapFolder, dstIMapFolder, uids);
					((ImapPoolItem) pItem).getClient().removeMessages(srcIMapFolder, messages);
				} else { 
					((ImapPoolItem) pItem).getClient().copyMessages(srcIMapFolder, dstIMapFolder, messages);
					((ImapPoolItem) pItem).getClient().removeMessages(srcIMapFolder, messages);
				}
			} finally {
				IMAPUtils.closeFolderSilently(srcIMapFolder);
				IMAPUtils.closeFolderSilently(dstIMapFolder);
			}
			try {
				updateUids(pItem, pContext, pHistory);
			} catch (Exception e) {
				if (e.getCause() != null && SyncObservable.ErrorExceptionMap.containsKey(e.getCause().getClass())) {
					LogUtils.exception("HISTORY_SYNC", "update uids", e);
					return;
				}
				LogUtils.makeCrashReport("update uids " + pHistory, e);
			}
		} catch (Throwable e) {
			throw new MoveHistoryException(e);
		}
	}

	/**
	 * Maps each history message id to its stored UID in order, skipping ids with no local row or
	 * with UID -1. For example, ids [5, 6, 7], where 6 is missing and 7 has UID -1, give one UID,
	 * that of 5. The result is never null but may be empty.
	 */
	public long[] getUids(Context pContext, SHistory pHistory) {
		long[] messageIds = pHistory.getMessageIds();
		List<Long> uids = new ArrayList<Long>();
		MessageDAO mDao = MessageDAO.getInstance();
		for (int i = 0; i < messageIds.length; i++) {
			SMessage msg = mDao.getMessage(pContext, messageIds[i]);
			if (msg != null && msg.getUid() != -1L) {
				uids.add(msg.getUid());
			}
		}

		if (uids.size() > 0) {
			return ArrayUtils.toPrimitive(uids.toArray(new Long[uids.size()]));
		} else {
			return new long[0];
		}
	}
	
	/**
	 * Reads the UIDs recorded for deleted messages from DeletedMessageDAO. Only values above zero
	 * count as found, so a zero or negative result is skipped.
	 */
	public long[] getDeletedUids(Context pContext, SHistory pHistory) {
		long[] messageIds = pHistory.getMessageIds();
		List<Long> uids = new ArrayList<Long>();
		for (int i = 0; i < messageIds.length; i++) {
			long uid = DeletedMessageDAO.getInstance().getUid(pContext, messageIds[i]);
			if (uid > 0) {
				uids.add(uid);
			}
		}
		
		if (uids.size() > 0) {
			return ArrayUtils.toPrimitive(uids.toArray(new Long[uids.size()]));
		} else {
			return new long[0];
		}
	}

	/**
	 * Each id is deleted in its own try, so a failing row is crash-reported and the remaining rows
	 * are still deleted.
	 */
	private static void deleteDeletedUids(Context pContext, SHistory pHistory) {
		long[] messageIds = pHistory.getMessageIds();
		for (int i = 0; i < messageIds.length; i++) {
			try {
				DeletedMessageDAO.getInstance().delete(pContext, messageIds[i]);
			} catch(Throwable e) {
				LogUtils.makeCrashReport("HISTORY_SYNC", "Cannot delete deletedUid - messageId : "+ messageIds[i], e);				
			}
		}
	}

	/**
	 * A message with no Message-ID, or one not found anywhere in the folder, is left unchanged and
	 * is not counted as failed. Only an exception puts a message in the returned list and, when
	 * errors is non-null, its exception at the same index in errors.
	 */
	static ArrayList<SMessage> updateMessageUids(AbstractPoolItem client, Context pContext, SFolder srcFolder, SFolder dstFolder,
			ArrayList<SMessage> messages, ArrayList<Exception> errors) {
		// Looks up each message by Message-ID in the destination folder and stores its UID there.
		// Returns the messages that failed.

		ArrayList<SMessage> errorMessages = new ArrayList<SMessage>();
		ImapPoolItem imapStore = (ImapPoolItem) client;
		IMAPFolder dstImapFolder = null;
		for (SMessage msg : messages) {
			// A missing destination, pool item or client stops the loop, so the returned list is
			// empty and callers make no retries.
			if (dstFolder == null || client == null || ((ImapPoolItem) client).getClient() == null) {
				break;
			}
			if (msg == null) {
				continue;
			}
			
			try {
				
				// After a dropped connection a fresh folder handle is taken; the next check opens
				// it if it is not open.
				if(!imapStore.getClient().isConnected()) {
					dstImapFolder = imapStore.getClient().getFolder(dstFolder.getName());
					LogUtils.w("HISTORY_SYNC", "updateUidsInternal/connect again");
				}
				
				// The folder handle is reused across messages and only reopened when absent or
				// closed, so one open serves the whole batch.
				if (dstImapFolder == null || !dstImapFolder.isOpen()) {
					dstImapFolder = imapStore.getClient().getFolder(dstFolder.getName());
					IMAPUtils.openImapFolder(dstImapFolder, Folder.READ_WRITE, true);
					LogUtils.w("HISTORY_SYNC", "updateUidsInternal/open folder");
				}
				
				Message[] searchedMessages = null;

				String msgId = msg.getMsgId();
				if (msgId != null) {
					SearchTerm searchTerm = new MessageIDTerm(msgId);
					searchedMessages = dstImapFolder.search(searchTerm);
				}

				if (searchedMessages != null && searchedMessages.length > 0) {

					// Only the first search hit is used when several messages share the
					// Message-ID.
					long uid = dstImapFolder.getUID(searchedMessages[0]);

					if (HISTORY_TEST) {
						LogUtils.i("HISTORY_SYNC", "-UpdateUid(search) [folder:" + srcFolder + ", uId:" + msg.getUid() + "] -> [folder: "
								+ dstFolder + ", uId:" + ((srcFolder == dstFolder) ? uid : -1L) + "]");

						if (srcFolder != dstFolder) {
							uid = -1L;
						}

						msg.setUid(uid);
					} else {
						LogUtils.i("HISTORY_SYNC", "-UpdateUid(search) [folder:" + srcFolder + ", uId:" + msg.getUid() + "] -> [folder: "
								+ dstFolder + ", uId:" + uid + "]");
						msg.setUid(uid);
					}

					MessageDAO.getInstance().update(pContext, msg);

				} else if (msgId != null) {
					// Not found by search: scan the folder backwards in blocks of 50
					int fetchCount = 50;
					// Scans backwards from the newest message in windows of fetchCount, fetching
					// only Message-ID and UID. With 120 messages the windows are 70-120, 20-70,
					// and then 1-20 after the start is clamped; the next step makes fetchEnd -30,
					// which ends the loop. An empty folder gives fetchEnd 0 and no scan.
					int fetchStart = dstImapFolder.getMessageCount() - fetchCount;
					int fetchEnd = dstImapFolder.getMessageCount();
					boolean find = false;

					while(fetchEnd > 0 && !find) {
						if(fetchStart <= 0) {
							fetchStart = 1;
						}
						Message[] fetchedMessage = dstImapFolder.getMessages(fetchStart, fetchEnd);

						FetchProfile fetchProfile = new FetchProfile();
						fetchProfile.add("Message-ID");
						fetchProfile.add(UIDFolder.FetchProfileItem.UID);
						dstImapFolder.fetch((Message[]) fetchedMessage, fetchProfile);

						for (int i = 0; i < fetchedMessage.length; i++) {
							if (fetchedMessage[i] instanceof IMAPMessage) {
								IMAPMessage message = (IMAPMessage) fetchedMessage[i];
								// TextUtils.equals would treat two nulls as equal, but msgId is
								// non-null on this path, so only a matching header counts.
								if (TextUtils.equals(message.getMessageID(), msgId)) {
									long uid = dstImapFolder.getUID(message);
									if (HISTORY_TEST) {
										LogUtils.i("HISTORY_SYNC",
												"-UpdateUid(fetch) [folder:" + srcFolder + ", uId:" + msg.getUid() + "] -> [folder: "
														+ dstFolder + ", uId:" + ((srcFolder == dstFolder) ? uid : -1L)
														+ "]");

										if (srcFolder != dstFolder) {
											uid = -1L;
										}

										msg.setUid(uid);
									} else {
										LogUtils.i("HISTORY_SYNC", "-UpdateUid(fetch) [folder:" + srcFolder + ", uId:" + msg.getUid()
												+ "] -> [folder: " + dstFolder + ", uId:" + uid + "]");
										msg.setUid(uid);
									}
									MessageDAO.getInstance().update(pContext, msg);
									find = true;
									break;
								}

							}
						}// end for
						// Both bounds move down by a full window even after the start was clamped
						// to 1.
						fetchStart -= fetchCount;
						fetchEnd -= fetchCount;
					}
				} // end if
			} catch (Exception e) {
				// An exception marks only this message as failed; the loop goes on with the next
				// message.
				LogUtils.exception(e);
				errorMessages.add(msg);
				if (errors != null) {
					errors.add(e);
				}
			}
		}

		// The destination handle opened inside the loop is closed once, after all messages.
		IMAPUtils.closeFolderSilently(dstImapFolder);
		return errorMessages;
	}

	/**
	 * Resolves one message's UID in dstFolder on a dedicated client built from the account rather
	 * than a pooled item. A thread waiting on the latch can use it to learn that the work has
	 * finished.
	 */
	public static class UpdateUIDThread extends Thread {
		Context context;
		SFolder srcFolder;
		SFolder dstFolder;
		SMessage message;
		Account account;
		CountDownLatch latch;

		public UpdateUIDThread(Context context, Account account, SFolder srcFolder, SFolder dstFolder, SMessage message, CountDownLatch latch) {
			super();
			this.context = context;
			this.srcFolder = srcFolder;
			this.dstFolder = dstFolder;
			this.message = message;
			this.account = account;
			this.latch = latch;
		}

		@Override
		public void run() {
			ImapPoolItem imapclient = null;
			try {
				// The client is created here and released in the finally, so this thread owns its
				// connection.
				imapclient = new ImapPoolItem(IMAPClientFactory.create(account, false), account);
				ArrayList<SMessage> messageList = new ArrayList<SMessage>();
				messageList.add(message);
				
				ArrayList<SMessage> retryMessages = updateMessageUids(imapclient, context, srcFolder, dstFolder, messageList, null );
			     // With RETRY_MAX at 3, the pre-decrement lets the loop below run at most twice (2
			     // > 0, 1 > 0, then 0 > 0 fails), so a message gets three attempts in all.
			     int RETRY_MAX = 3;
				
				ArrayList<Exception> exList = new ArrayList<Exception>();
			     
			     while( --RETRY_MAX > 0 && retryMessages.size() > 0)
			     {
			    	LogUtils.w("HISTORY_SYNC", "updateUidsInternal/try again/" + retryMessages.size() + " retry:" + RETRY_MAX);
			        // exList is cleared each round, so after the loop it holds only the exceptions
			        // of the last attempt; the first attempt collects none.
			        exList.clear();
			        retryMessages = updateMessageUids( imapclient, context, srcFolder, dstFolder, retryMessages, exList);
			     }
			     
			     if (retryMessages.size() > 0)
			     {
			    	// making crash report for logging 
			         for(int idx = 0; idx < exList.size(); ++idx)
			         {
				     // Only the last exception is reported with its throwable; the earlier ones
				     // are sent as message-only reports.
				     if(idx + 1 == exList.size())
				     LogUtils.makeCrashReport("updateUidsInternal exception" + exList.get(idx).getMessage(), exList.get(idx));
				     else
				     LogUtils.makeCrashReport("updateUidsInternal exception" + exList.get(idx).getMessage(), null);
				    }
				 }
			} catch (MessagingException e) {
				e.printStackTrace();
			} finally {
				// context is cleared so the finished thread keeps no reference to it.
				context = null;
				if (imapclient != null && imapclient.getClient() != null) {
					imapclient.getClient().release();
				}
			}
			// The latch is counted down after the client release, so a waiter resumes only once
			// the connection has been released.
			if (latch != null) {
				latch.countDown();
			}
		}
	}

	private void updateUids(AbstractPoolItem pItem, Context pContext, SHistory pHistory) {
		// DAUM의 경우 uids 가 변경 되면 안됨

		if (AccountManager.getInstance().getAccount(pHistory.getAccountId()).getServiceProvider() == MailServiceProvider.DAUM) {
			LogUtils.i("HISTORY_SYNC", "- DO NOT NEED updateUids. DAUM Account");
			return;
		}
		long[] messageIds = pHistory.getMessageIds();

		// srcFolder is used only for logging and the HISTORY_TEST comparison; a missing
		// destination ends the refresh.
		SFolder srcFolder = FolderDAO.getInstance().getFolder(pContext, pHistory.getFolderId());
		SFolder dstFolder = FolderDAO.getInstance().getFolder(pContext, pHistory.getDstFolderId());
		LogUtils.i("HISTORY_SYNC",
				"-updateUids " + srcFolder + " -> " + dstFolder + " [MsgIds: " + getStringForLog(messageIds) + "]");
		if (dstFolder == null) {
			return;
		}
		ArrayList<SMessage> messages = new ArrayList<SMessage>();

		// Every id is loaded, so the list may hold nulls for missing rows; updateMessageUids skips
		// them.
		for (int i = 0; i < messageIds.length; i++) {
			long msgId = messageIds[i];
			SMessage msg = MessageDAO.getInstance().getMessage(pContext, msgId);
			messages.add(msg);
		}

		// Uses the caller's pooled item rather than a new client, with the same three-attempt
		// retry scheme as UpdateUIDThread.
		ArrayList<SMessage> retryMessages = updateMessageUids(pItem, pContext, srcFolder, dstFolder, messages, null);
		
		int RETRY_MAX = 3;
		ArrayList<Exception> exList = new ArrayList<Exception>();
	     
	     while( --RETRY_MAX > 0 && retryMessages.size() > 0)
	     {
	    	 LogUtils.w("HISTORY_SYNC", "updateUidsInternal/try again/" + retryMessages.size() + " retry:" + RETRY_MAX);
	         exList.clear();
	         retryMessages = updateMessageUids( pItem, pContext, srcFolder, dstFolder, retryMessages, exList);
	     }
	     
		// Remaining failures are crash-reported from the last attempt's exceptions only, with the
		// throwable attached to the final one.
		if (retryMessages.size() > 0)		
	     {
	     // making crash report for logging 
			for(int idx = 0; idx < exList.size(); ++idx)
			{
			    if(idx + 1 == exList.size())
			    LogUtils.makeCrashReport("updateUID exception" + exList.get(idx).getMessage(), exList.get(idx));
			     else
			    LogUtils.makeCrashReport("updateUID exception" + exList.get(idx).getMessage(), null);
			    }
	     }
	}
}
