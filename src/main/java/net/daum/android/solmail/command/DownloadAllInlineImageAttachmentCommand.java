/*
 * Downloads every inline image attachment of one message through a SyncManager built for the
 * message's account. The manager is kept in a field so that setCanceled, called from another
 * thread, can reach it while the download runs. Both sides lock on this, and the manager is
 * destroyed and cleared once the download ends.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.os.Bundle;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.factory.SyncManagerFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.sync.imap.SyncManager;
import net.daum.android.solmail.util.LogUtils;

public class DownloadAllInlineImageAttachmentCommand extends BackgroundCommand<Void> {
	SyncManager syncManager;

	public DownloadAllInlineImageAttachmentCommand(Context context) {
		super(context);
	}

	@Override
	public Void action(Context context, Bundle params) throws Exception {
		SMessage msg = (SMessage) params.getSerializable("message");
		
		Account account = AccountManager.getInstance().getAccount(msg.getAccountId());
		SFolder folder = FolderDAO.getInstance().getFolder(context, msg.getFolderId());
		
		syncManager = SyncManagerFactory.create(context, account, 13, false);
		try {
			// Whether the download succeeds or throws, the finally block destroys the manager.
			syncManager.downloadAllInlineImageAttachments(context, folder, msg);
		} finally {
			try {
				// Clearing the field under the same lock that setCanceled takes keeps setCanceled
				// from reaching a destroyed manager.
				synchronized(this){
					if(syncManager != null) {
						syncManager.destroy();
						syncManager = null;
					}
				}
			} catch(Exception e) {
				// A failure in destroy is only logged, so it cannot replace an exception thrown by
				// the download.
				LogUtils.exception("downloadAllInlineImageAttachments", e);
			}
		}
		
		return null;
	}
	
	/**
	 * This has no effect unless action is between creating the manager and destroying it.
	 */
	public void setCanceled() {
		synchronized(this){
			if(syncManager != null) {
				syncManager.setCanceled();
			}
		}
	}
	

	public DownloadAllInlineImageAttachmentCommand setParams(SMessage msg) {
		Bundle b = new Bundle();
		b.putSerializable("message", msg);
		super.setParams(b);
		return this;
	}
}
