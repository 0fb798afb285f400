/*
 * Deletes a list of messages locally and records the deletion in history for the server sync. The
 * list is split into groups by account and folder, and each group goes through deleteMessages. For
 * each group, that method adjusts the folder's counters, removes the messages in a transaction,
 * and stores a history entry. It then asks MailSyncHandler to sync history, using the callback set
 * through setSyncHistoryCallback.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.db.DeletedMessageDAO;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.HistoryDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SHistory;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.uiSync.callback.HistorySyncCallback;
import net.daum.android.solmail.util.MessageUtils;

public class DeleteMessagesCommand extends BackgroundCommand<List<SMessage>> {
	
	HistorySyncCallback syncHistoryCallback;

	public DeleteMessagesCommand(Context context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SMessage> action(final Context context, Bundle params) throws Exception {
		SFolder folder = (SFolder) params.getSerializable("folder");
		ArrayList<SMessage> messageList = (ArrayList<SMessage>) params.getSerializable("messageList");
		
		// listSeperator hands each group's account id, folder id and messages to deleteMessages;
		// the resulting list is what listSeperator returns.
		List<SMessage> resultList = MessageUtils.listSeperator(messageList, (accountId, folderId, msgList) ->
				deleteMessages(context, folder, accountId, folderId, msgList));
		
		return resultList;
	}

	private List deleteMessages(Context context, SFolder baseFolder, long accountId, long folderId, List msgList) {
		Account account = AccountManager.getInstance().getAccount(accountId);
		
		SQLiteDatabase db = HistoryDAO.getInstance().getWritableDatabase(context);
		SHistory profitHistory = null;

		
		SFolder thisFolder = FolderDAO.getInstance().getFolder(context, folderId);
		
		final boolean isThreadView = baseFolder.isThreadView();
		// Everything below counts and deletes this preprocessed list, which depends on the
		// thread-view flag, not the raw msgList.
		List<SMessage> deletedList = (List<SMessage>) MessageUtils
				.listPreProcess(context, msgList, isThreadView, false);
		
		int unreadDeletedCount = 0;
		for (SMessage message : deletedList) {
			if (!message.isSeen())
				unreadDeletedCount++;
		}
		
		// For example, deleting 5 messages of which 2 are unseen lowers unread by 2 and total by
		// 5. This update is written before beginTransaction, so it is not part of the transaction
		// below.
		thisFolder.setUnreadCount(thisFolder.getUnreadCount() - unreadDeletedCount);
		thisFolder.setTotalCount(thisFolder.getTotalCount() - deletedList.size());
		FolderDAO.getInstance().updateFolder(db, thisFolder);
		
		db.beginTransaction();
		try {
			// The two branches build the history entry from different ids. Only the second branch
			// also records each message's id and uid in DeletedMessageDAO before the local delete.
			if (account.isIncomingCinnamon()) {
				profitHistory = new SHistory(thisFolder, MessageUtils.getUids(deletedList), MessageUtils.getMailIds(deletedList),
						2);
				
				for (SMessage message : deletedList) {
					MessageDAO.getInstance().delete(context, db, message);
				}
			} else {
				profitHistory = new SHistory(thisFolder, MessageUtils.getMessageIds(deletedList), null,
						2);
				
				for (SMessage message : deletedList) {
					DeletedMessageDAO.getInstance().insert(db, message.getId(), message.getUid());
					MessageDAO.getInstance().delete(context, db, message);
				}
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// The history entry is stored after the commit, and the sync request passes
		// syncHistoryCallback as-is, which is null unless it was set.
		HistoryDAO.getInstance().insertHistory(context, profitHistory);
		MailSyncHandler.getInstance().requestHistorySync(account.getId(), syncHistoryCallback);
		
		return deletedList;
	}

	public DeleteMessagesCommand setParams(SFolder folder, ArrayList<SMessage> list) {
		Bundle b = new Bundle();
		b.putSerializable("folder", folder);
		b.putSerializable("messageList", list);
		super.setParams(b);
		return this;
	}
	
	public void setSyncHistoryCallback(HistorySyncCallback syncCallback) {
		this.syncHistoryCallback = syncCallback;
	}
}
