/*
 * Replays queued mail-history entries against a remote mail API through the client held by the
 * pool item each method receives: folder creation, moves, deletes, read and star changes, folder
 * emptying, and spam marking and unmarking. Each operation resolves the account and source folder
 * from the history's ids, logs, casts the pool item to CinnamonPoolItem and makes one or two
 * client calls. A failure inside the remote-call block is logged and rethrown as an
 * operation-specific HistoryException carrying the source folder id. Most operations then ask the
 * callback to refresh each touched folder, and the move-style ones share a step that resyncs
 * folders when the destination has no server id.
 */
package net.daum.android.solmail.sync.cinnamon;

import android.content.Context;
import android.text.TextUtils;

import javax.mail.MessagingException;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.api.request.ModifyRequestModel;
import net.daum.android.solmail.api.response.FoldersRspType;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.exception.EmptyHistoryException;
import net.daum.android.solmail.exception.FlagHistoryException;
import net.daum.android.solmail.exception.FolderCreateHistoryException;
import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.exception.MoveHistoryException;
import net.daum.android.solmail.exception.RemoveHistoryException;
import net.daum.android.solmail.exception.SeenHistoryException;
import net.daum.android.solmail.exception.SpamHistoryException;
import net.daum.android.solmail.exception.UnflagHistoryException;
import net.daum.android.solmail.exception.UnseenHistoryException;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SHistory;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.sync.AbstractSyncHistory;
import net.daum.android.solmail.sync.IHistoryCallback;
import net.daum.android.solmail.sync.imap.imapPool.AbstractPoolItem;
import net.daum.android.solmail.sync.imap.imapPool.CinnamonPoolItem;
import net.daum.android.solmail.util.IMAPUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.widget.StarType;

public class CinnamonSyncHistory extends AbstractSyncHistory {

	/**
	 * The holder class is initialized by the JVM on first access, so the single instance is
	 * created lazily and without explicit locking.
	 */
	public static CinnamonSyncHistory getInstance() {
        return InstanceHolder.instance;
    }

    static final class InstanceHolder {
        static volatile CinnamonSyncHistory instance = new CinnamonSyncHistory();
    }

	/**
	 * Protected, so code outside the package and subclasses obtain the shared instance through
	 * getInstance.
	 */
	protected CinnamonSyncHistory() {}

	/**
	 * Builds a JSON array of quoted mail ids by appending each id followed by a comma, then
	 * trimming the last comma; ids "a" and "b" give ["a","b"].
	 */
	private static String toMailIdsJson(SHistory history) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (String mailId : history.getMailIds()) {
			sb.append("\"" + mailId + "\"");
			sb.append(",");
		}
		// Removes the comma after the final id, turning ["a","b", into ["a","b".
		sb.deleteCharAt(sb.length() - 1);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public void folderCreate(AbstractPoolItem item, final Context context,
			SHistory history) throws HistoryException {
		final Account account = AccountManager.getInstance().getAccount(history.getAccountId());
		// The folder class is chosen from the history's folder type, so the same id lookup yields
		// the matching SFolder subtype.
		final SFolder folder = SFolderUtils.getFolder(context, account, history.getFolderId(), SFolderFactory.getFolderClass(history.getFolderType()));
		LogUtils.i("CinnamonSyncHistory", "[History] folderCreate " + logAccount(account) + " history:" + history);

		try {
			final CinnamonPoolItem poolItem = (CinnamonPoolItem) item;
			// The server folder is created from the local folder's name, and its response supplies
			// the server-side details merged into the local row below.
			FoldersRspType response = poolItem.getClient().makeFolder(account, folder.getName());
			// Conversion or DB failures are only logged here, so once the server call succeeds the
			// operation completes without a FolderCreateHistoryException.
			try {
				// update DB
				SFolder newFolder = IMAPUtils.convertCinnamonFolderToSFolder(folder, response);
				FolderDAO.getInstance().updateFolder(context, newFolder);
			} catch (Throwable e) {
				LogUtils.exception("[History] folderCreate convert fail:" + e.getMessage(), e);
			}
		} catch (Throwable e) {
			LogUtils.exception("[History] folderCreate api fail:" + e.getMessage(), e);
			// Only failures of the server call reach this wrap, which keeps the local folder id
			// for the caller.
			throw new FolderCreateHistoryException(e, history.getFolderId());
		}
	}

	@Override
	public void move(AbstractPoolItem item, final Context context,
			SHistory history, IHistoryCallback callback) throws HistoryException {
		final Account account = AccountManager.getInstance().getAccount(history.getAccountId());
		final SFolder fromFolder = SFolderUtils.getFolder(context, account, history.getFolderId(), SFolderFactory.getFolderClass(history.getFolderType()));
		// The destination is read from the local database only; the check below handles a row
		// whose server folder id is still empty.
		SFolder toFolder = FolderDAO.getInstance().getFolder(context, history.getDstFolderId());
		LogUtils.i("CinnamonSyncHistory", "[History] move " + logAccount(account) + " from:" + fromFolder.getFolderId() + " toFolder:" + logFolder(toFolder) + " history:" + history);

		try {
			// For accounts where isDaum is true the callback syncs folder information first; for
			// all others the row is simply re-read without a sync.
			if (TextUtils.isEmpty(toFolder.getFolderId())) {
				if(account.isDaum()){
					callback.syncFolder(context, account); // 폴더 정보를 최신으로만 불러옴.
				}
				toFolder = FolderDAO.getInstance().getFolder(context, history.getDstFolderId());
				LogUtils.i("CinnamonSyncHistory", "[History] resync. toFolder: " + toFolder.getFolderId());
			}

			// If the id is still empty a crash report is filed and the MessagingException is
			// thrown, which the outer catch turns into a MoveHistoryException.
			if(TextUtils.isEmpty(toFolder.getFolderId())) {
				// 이래도 to folder id가 없으면 log 및 crash report 수집
				MessagingException mex = new MessagingException("move folder id empty:" + history.getDstFolderId() + ":" + logFolder(toFolder));
				LogUtils.makeCrashReport("folder_removed_move", mex);
				throw mex;
			}
			final CinnamonPoolItem poolItem = (CinnamonPoolItem) item;
			// The destination's server folder id and the JSON list of mail ids are all the move
			// call needs; the source folder is used only for logging and refresh.
			poolItem.getClient().move(account, toFolder.getFolderId(), toMailIdsJson(history));
			// Both folders are refreshed after a successful move, source first, so their local
			// contents reflect the server.
			callback.updateFolder(context, account, fromFolder, null);
			callback.updateFolder(context, account, toFolder, null);
		} catch (Throwable e) {
			LogUtils.exception("[History] move fail:" + e.getMessage(), e);
			throw new MoveHistoryException(e, history.getFolderId());
		}
	}

	@Override
	public void remove(AbstractPoolItem item, final Context context,
			SHistory history, IHistoryCallback callback)
			throws HistoryException {
		final Account account = AccountManager.getInstance().getAccount(history.getAccountId());
		final SFolder folder = SFolderUtils.getFolder(context, account, history.getFolderId(), SFolderFactory.getFolderClass(history.getFolderType()));
		LogUtils.i("CinnamonSyncHistory", "[History] remove " + logAccount(account) + " folder:" + logFolder(folder) + " history:" + history);
		try {
			final CinnamonPoolItem poolItem = (CinnamonPoolItem) item;
			// Deletion is addressed by mail ids alone; the resolved folder only appears in the log
			// and the refresh.
			poolItem.getClient().deleteMessage(account, toMailIdsJson(history));
			callback.updateFolder(context, account, folder, null);
		} catch (Throwable e) {
			LogUtils.exception("[History] remove fail:" + e.getMessage(), e);
			throw new RemoveHistoryException(e, history.getFolderId());
		}
	}

	@Override
	public void seen(AbstractPoolItem item, final Context context,
			SHistory history, IHistoryCallback callback)
			throws HistoryException {
		final Account account = AccountManager.getInstance().getAccount(history.getAccountId());
		final SFolder folder = SFolderUtils.getFolder(context, account, history.getFolderId(), SFolderFactory.getFolderClass(history.getFolderType()));
		LogUtils.i("CinnamonSyncHistory", "[History] seen " + logAccount(account) + " folder:" + logFolder(folder) + " history:" + history);
		try {
			final CinnamonPoolItem poolItem = (CinnamonPoolItem) item;
			// seenParamFactory with true marks the listed mails as read; unseen sends the same
			// request with false.
			poolItem.getClient().modify(account, ModifyRequestModel.seenParamFactory(true, history.getMailIds()));
			callback.updateFolder(context, account, folder, null);
		} catch (Throwable e) {
			LogUtils.exception("[History] seen fail:" + e.getMessage(), e);
			throw new SeenHistoryException(e, history.getFolderId());
		}
	}

	@Override
	public void unseen(AbstractPoolItem item, final Context context,
			SHistory history, IHistoryCallback callback)
			throws HistoryException {
		final Account account = AccountManager.getInstance().getAccount(history.getAccountId());
		final SFolder folder = SFolderUtils.getFolder(context, account, history.getFolderId(), SFolderFactory.getFolderClass(history.getFolderType()));
		LogUtils.i("CinnamonSyncHistory", "[History] unseen " + logAccount(account) + " folder:" + logFolder(folder) + " history:" + history);
		try {
			final CinnamonPoolItem poolItem = (CinnamonPoolItem) item;
			// Same request as seen with the flag set to false, marking the mails unread.
			poolItem.getClient().modify(account, ModifyRequestModel.seenParamFactory(false, history.getMailIds()));
			callback.updateFolder(context, account, folder, null);
		} catch (Throwable e) {
			LogUtils.exception("[History] unseen fail:" + e.getMessage(), e);
			throw new UnseenHistoryException(e, history.getFolderId());
		}
	}

	@Override
	public void flag(AbstractPoolItem item, final Context context,
			SHistory history, IHistoryCallback callback)
			throws HistoryException {
		final Account account = AccountManager.getInstance().getAccount(history.getAccountId());
		final SFolder folder = SFolderUtils.getFolder(context, account, history.getFolderId(), SFolderFactory.getFolderClass(history.getFolderType()));
		LogUtils.i("CinnamonSyncHistory", "[History] flag " + logAccount(account) + " folder:" + logFolder(folder) + " history:" + history);
		try {
			final CinnamonPoolItem poolItem = (CinnamonPoolItem) item;
			// The star state is sent as the string form of StarType.ON; unflag sends StarType.OFF
			// instead.
			poolItem.getClient().modify(account, ModifyRequestModel.starParamFactory(StarType.ON.toString(), history.getMailIds()));
			callback.updateFolder(context, account, folder, null);
		} catch (Throwable e) {
			LogUtils.exception("[History] flag fail:" + e.getMessage(), e);
			throw new FlagHistoryException(e, history.getFolderId());
		}
	}

	@Override
	public void unflag(AbstractPoolItem item, final Context context,
			SHistory history, IHistoryCallback callback)
			throws HistoryException {
		final Account account = AccountManager.getInstance().getAccount(history.getAccountId());
		final SFolder folder = SFolderUtils.getFolder(context, account, history.getFolderId(), SFolderFactory.getFolderClass(history.getFolderType()));
		LogUtils.i("CinnamonSyncHistory", "[History] unflag " + logAccount(account) + " folder:" + logFolder(folder) + " history:" + history);
		try {
			final CinnamonPoolItem poolItem = (CinnamonPoolItem) item;
			// Mirrors flag with StarType.OFF, removing the star from the listed mails.
			poolItem.getClient().modify(account, ModifyRequestModel.starParamFactory(StarType.OFF.toString(), history.getMailIds()));
			callback.updateFolder(context, account, folder, null);
		} catch (Throwable e) {
			LogUtils.exception("[History] unflag fail:" + e.getMessage(), e);
			throw new UnflagHistoryException(e, history.getFolderId());
		}
	}

	@Override
	public void empty(AbstractPoolItem item, final Context context,
			SHistory history) throws HistoryException {
		final Account account = AccountManager.getInstance().getAccount(history.getAccountId());
		final SFolder folder = SFolderUtils.getFolder(context, account, history.getFolderId(), SFolderFactory.getFolderClass(history.getFolderType()));
		// Logged at verbose level, unlike the other operations, which log at info.
		LogUtils.v("CinnamonSyncHistory", "[History] empty " + logAccount(account) + " at " + logFolder(folder) + " history:" + history);
		try {
			final CinnamonPoolItem poolItem = (CinnamonPoolItem) item;
			// Emptying targets the folder's server id and makes no callback refresh, so local
			// state is left for later syncs.
			poolItem.getClient().emptyFolder(account, folder.getFolderId());
		} catch (Throwable e) {
			LogUtils.exception("[History] empty fail:" + e.getMessage(), e);
			throw new EmptyHistoryException(e, history.getFolderId());
		}
	}

	/**
	 * Spam runs in two stages, applying the spam label and then moving the mails; a label failure
	 * stops before the move, while a move failure leaves the label applied. Both stages throw
	 * SpamHistoryException, so the type alone does not show which stage failed.
	 */
	@Override
	public void spam(AbstractPoolItem item, final Context context,
			SHistory history, IHistoryCallback callback)
			throws HistoryException {
		//스팸 -> 라벨 추가, move
		final Account account = AccountManager.getInstance().getAccount(history.getAccountId());
		final SFolder fromFolder = SFolderUtils.getFolder(context, account, history.getFolderId(), SFolderFactory.getFolderClass(history.getFolderType()));
		SFolder toFolder = FolderDAO.getInstance().getFolder(context, history.getDstFolderId());

		// add label spam
		LogUtils.i("CinnamonSyncHistory", "[History] add label spam " + logAccount(account) + " from:" + logFolder(fromFolder) + " history:" + history);
		try {
			final CinnamonPoolItem poolItem = (CinnamonPoolItem) item;
			// spamParamFactory with true applies the spam label to the listed mails.
			poolItem.getClient().modify(account, ModifyRequestModel.spamParamFactory(true, history.getMailIds()));
		} catch (Throwable e) {
			LogUtils.exception("[History] add label spam fail:" + e.getMessage(), e);
			throw new SpamHistoryException(e, history.getFolderId());
		}

		// move
		LogUtils.i("CinnamonSyncHistory", "[History] move " + logAccount(account) + " from:" + logFolder(fromFolder) + " toFolder:" + logFolder(toFolder) + " history:" + history);
		try {
			// Same destination recovery as move: sync folders for isDaum accounts, then re-read
			// the destination row.
			if (TextUtils.isEmpty(toFolder.getFolderId())) {
				if(account.isDaum()){
					callback.syncFolder(context, account); // 폴더 정보를 최신으로만 불러옴.
				}
				toFolder = FolderDAO.getInstance().getFolder(context, history.getDstFolderId());
				LogUtils.i("CinnamonSyncHistory", "[History] resync. toFolder: " + toFolder.getFolderId());
			}

			if(TextUtils.isEmpty(toFolder.getFolderId())) {
				// 이래도 to folder id가 없으면 log 및 crash report 수집
				MessagingException mex = new MessagingException("spam folder id empty:" + history.getDstFolderId() + ":" + logFolder(toFolder));
				// The crash report tag differs from move's so the two failure paths can be told
				// apart.
				LogUtils.makeCrashReport("folder_removed_spam", mex);
				throw mex;
			}
			
			final CinnamonPoolItem poolItem = (CinnamonPoolItem) item;
			// The move reuses the same JSON id list that was built for the delete and move calls.
			poolItem.getClient().move(account, toFolder.getFolderId(), toMailIdsJson(history));
			callback.updateFolder(context, account, fromFolder, null);
			callback.updateFolder(context, account, toFolder, null);
		} catch (Throwable e) {
			LogUtils.exception("[History] move fail:" + e.getMessage(), e);
			throw new SpamHistoryException(e, history.getFolderId());
		}
	}

	/**
	 * Reverses spam in the same two stages, removing the spam label and then moving the mails to
	 * the destination folder, with the same failure behaviour between stages.
	 */
	@Override
	public void cancelSpam(AbstractPoolItem item, final Context context,
			SHistory history, IHistoryCallback callback)
			throws HistoryException {
		//스팸해제 -> 라벨 삭제, move
		final Account account = AccountManager.getInstance().getAccount(history.getAccountId());
		final SFolder fromFolder = SFolderUtils.getFolder(context, account, history.getFolderId(), SFolderFactory.getFolderClass(history.getFolderType()));
		SFolder toFolder = FolderDAO.getInstance().getFolder(context, history.getDstFolderId());

		// remove label spam
		LogUtils.i("CinnamonSyncHistory", "[History] remove label remove spam " + logAccount(account) + " from:" + logFolder(fromFolder) + " history:" + history);
		try {
			final CinnamonPoolItem poolItem = (CinnamonPoolItem) item;
			// spamParamFactory with false removes the spam label before the mails are moved out.
			poolItem.getClient().modify(account, ModifyRequestModel.spamParamFactory(false, history.getMailIds()));
		} catch (Throwable e) {
			LogUtils.exception("[History] remove label remove spam fail:" + e.getMessage(), e);
			throw new SpamHistoryException(e, history.getFolderId());
		}

		// move
		LogUtils.i("CinnamonSyncHistory", "[History] label spam " + logAccount(account) + " from:" + logFolder(fromFolder) + " toFolder:" + logFolder(toFolder) + " history:" + history);
		try {
			// Identical destination recovery to move and spam, including the sync only for isDaum
			// accounts.
			if (TextUtils.isEmpty(toFolder.getFolderId())) {
				if(account.isDaum()){
					callback.syncFolder(context, account); // 폴더 정보를 최신으로만 불러옴.
				}
				toFolder = FolderDAO.getInstance().getFolder(context, history.getDstFolderId());
				LogUtils.i("CinnamonSyncHistory", "[History] resync. toFolder: " + toFolder.getFolderId());
			}
			
			if(TextUtils.isEmpty(toFolder.getFolderId())) {
				// 이래도 to folder id가 없으면 log 및 crash report 수집
				MessagingException mex = new MessagingException("cancelSpam folder id empty:" + history.getDstFolderId() + ":" + logFolder(toFolder));
				// Uses its own crash report tag for the cancel-spam path.
				LogUtils.makeCrashReport("folder_removed_cancelSpam", mex);
				throw mex;
			}
			
			final CinnamonPoolItem poolItem = (CinnamonPoolItem) item;
			poolItem.getClient().move(account, toFolder.getFolderId(), toMailIdsJson(history));
			// Both folders are refreshed only after the move succeeds; a failure before this point
			// leaves them unrefreshed.
			callback.updateFolder(context, account, fromFolder, null);
			callback.updateFolder(context, account, toFolder, null);
		} catch (Throwable e) {
			LogUtils.exception("[History] label spam fail:" + e.getMessage(), e);
			throw new SpamHistoryException(e, history.getFolderId());
		}
	}

}
