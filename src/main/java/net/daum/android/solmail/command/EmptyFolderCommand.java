/*
 * Deletes every message in a folder. For a combined folder, it does this in each stored folder of
 * the same class that has messages. In one transaction it zeroes each folder's counters, deletes
 * its messages and adds a history entry, then requests a history sync. It returns the reloaded
 * folder. When there is nothing to delete, it reports failure to the callback and throws
 * MailException with a readable message.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.HistoryDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.exception.MailException;
import net.daum.android.solmail.model.SHistory;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.uiSync.callback.HistorySyncCallback;
import net.daum.android.solmail.util.SFolderUtils;

public class EmptyFolderCommand extends BackgroundCommand<SFolder> {
	
	HistorySyncCallback syncHistoryCallback;

	public EmptyFolderCommand(Context context) {
		super(context);
	}

	@Override
	public SFolder action(Context context, Bundle params) throws Exception {
		SFolder folder = (SFolder) params.getSerializable("folder");
		
		int deleteCount = 0;
		String folderDisplayName = "";
		
		List<SFolder> deleteAbleFolders = new ArrayList<SFolder>();

		if(folder.isCombined()) {
			// The display name is taken from the first folder found and is used only in the
			// no-message error.
			List<SFolder> allFolders = FolderDAO.getInstance().getFolders(context, folder.getClass());
			if(allFolders!=null && allFolders.size()>0)
				folderDisplayName = allFolders.get(0).getDisplayName();
			else
				folderDisplayName = "";
			
			if(allFolders!=null) {
				for(SFolder item:allFolders) {
					int thisFolderCount = item.getTotalCount(); 
					// Only folders with messages are emptied; for totals 3, 0 and 4, two folders
					// are kept and deleteCount becomes 7.
					if(thisFolderCount>0) {
						deleteAbleFolders.add(item);
						deleteCount += thisFolderCount;
					} 
				}
			}
		} else {
			if(folder!=null) {
				deleteAbleFolders.add(folder);
				deleteCount = folder.getTotalCount();
				folderDisplayName = folder.getDisplayName();
			}
		}

		// deleteCount counts the folders' stored totals, so a folder whose total is 0 goes to the
		// error branch even if it still has rows.
		if(deleteCount > 0) {
			SQLiteDatabase db = HistoryDAO.getInstance().getWritableDatabase(context);
			
			db.beginTransaction();
			try {
				for(SFolder item:deleteAbleFolders) {
					item.setUnreadCount(0);
					item.setTotalCount(0);
					FolderDAO.getInstance().updateFolder(db, item);
					MessageDAO.getInstance().deleteAll(db, context, item.getAccountId(), item.getId());
					HistoryDAO.getInstance().insertHistory(db, 
							new SHistory(item, 7));
					
				}				
				// Marks all counter updates, deletions and history rows for commit at
				// endTransaction in the finally block.
				db.setTransactionSuccessful();
				MailSyncHandler.getInstance().requestHistorySync(folder.getAccountId(), syncHistoryCallback);
			} finally {
				if(db!=null)
					db.endTransaction();
			}
			// The folder is read again rather than returned as given, so the caller gets the
			// counts after the reset.
			if(folder.isCombined()) {
				SFolder combinedFolder = SFolderUtils.getVirtualOrCombinedFolder(getContext(), 
						AccountManager.getInstance().getCombinedAccount(), folder.getClass());
				return combinedFolder;
			} else {
				return FolderDAO.getInstance().getFolder(getContext(), folder.getAccountId(), folder.getClass());
			}
		} else {
			// The callback may be null here, so it is checked; the sync request above passes it
			// unchecked.
			if(syncHistoryCallback != null) {
				syncHistoryCallback.onFail(folder.getAccountId());
			}
			throw new MailException(0, "", 
					String.format(context.getString(R.string.error_no_message_in_folder_format), folderDisplayName).toString());
		} 
	}

	public EmptyFolderCommand setParams(SFolder folder) {
		Bundle b = new Bundle();
		b.putSerializable("folder", folder);
		super.setParams(b);
		return this;
	}

	public EmptyFolderCommand setSyncHistoryCallback(
			HistorySyncCallback syncHistoryCallback) {
		this.syncHistoryCallback = syncHistoryCallback;
		return this;
	}
}
