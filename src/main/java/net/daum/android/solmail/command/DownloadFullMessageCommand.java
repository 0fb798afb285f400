/*
 * Downloads the complete content of one message through a SyncManager for its account and returns
 * that same message object. It is marked as fully downloaded on success, and the manager is
 * destroyed in every case.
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

public class DownloadFullMessageCommand extends BackgroundCommand<SMessage> {

	public DownloadFullMessageCommand(Context context) {
		super(context);
	}

	@Override
	public SMessage action(Context context, Bundle params) throws Throwable {
		SMessage msg = (SMessage) params.get("message");
		Account account = AccountManager.getInstance().getAccount(msg.getAccountId());
		SFolder folder = FolderDAO.getInstance().getFolder(context, msg.getFolderId());

		SyncManager manager = null;

		manager = SyncManagerFactory.create(context, account, 15, false);

		try {
			manager.downloadMessage(context, folder, msg);
			// The flag is set only when downloadMessage returns normally; on an exception msg
			// stays unmarked.
			msg.setFullDownloaded(true);
		} finally {
			try {
				// Errors from destroy are swallowed so that a download exception, if any, is the
				// one that propagates.
				manager.destroy();
			} catch (Exception e) {
			}
		}
		return msg;
	}

	public DownloadFullMessageCommand setParams(SMessage msg) {
		Bundle b = new Bundle();
		b.putSerializable("message", msg);
		super.setParams(b);
		return this;
	}
	
}
