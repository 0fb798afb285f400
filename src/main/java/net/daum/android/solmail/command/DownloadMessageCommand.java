/*
 * Downloads one message through a SyncManager and returns it. A POP3 message with a recorded
 * download failure is rejected before any connection is made. The manager sits in a field guarded
 * by this, so setCanceled from another thread can stop a running download. MIME rendering errors
 * are rethrown as DownloadFailedMessageException.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.db.DatabaseHelper;
import net.daum.android.solmail.db.DownloadedMessageDao;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.exception.DownloadFailedMessageException;
import net.daum.android.solmail.factory.SyncManagerFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.sync.imap.SyncManager;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mail.exception.MimeRenderException;

public class DownloadMessageCommand extends BackgroundCommand<SMessage> {
	
	SyncManager syncManager;

	public DownloadMessageCommand(Context context) {
		super(context);
	}

	@Override
	public SMessage action(Context context, Bundle params) throws Throwable {
		SMessage msg = (SMessage) params.getSerializable("message");
		
		// Only messages with a POP3 uid are checked; a fail count above zero ends the call with
		// DownloadFailedMessageException.
		if(!TextUtils.isEmpty(msg.getPop3Uid())){
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
			int failCount = DownloadedMessageDao.getInstance().getFailCount(db, msg.getAccountId(), msg.getPop3Uid());
			if(failCount>0) throw new DownloadFailedMessageException("failCount : "+failCount);
		}
		
		Account account = AccountManager.getInstance().getAccount(msg.getAccountId());
		SFolder folder = FolderDAO.getInstance().getFolder(context, msg.getFolderId());
		
		syncManager = SyncManagerFactory.create(context, account, 15, true);

		try {
			// The factory may return null here. Throwing inside the try still passes through
			// finally, where the null field is simply skipped.
			if(syncManager==null)
				throw new RuntimeException("network is unstable");
			syncManager.downloadMessage(context, folder, msg);
		} catch (MimeRenderException e) {
			DownloadFailedMessageException ne = new DownloadFailedMessageException("DownloadMessageCommand/MimeRenderException");
			// initCause throws if the exception already has a cause. That failure is only logged,
			// so ne is still thrown.
			try{
				ne.initCause(e);
			} catch(Exception e1){
				LogUtils.exception(e1);
			}
			throw ne;
		} finally {
			try {
				// Clearing the field under the lock that setCanceled uses keeps a late cancel from
				// reaching a destroyed manager.
				synchronized(this){
					if(syncManager != null) {
						syncManager.destroy();
						syncManager = null;
					}
				}
			} catch (Exception e) {
			}
		}
		
		return msg;
	}
	
	
	public void setCanceled() {
		synchronized(this){
			if(syncManager != null) {
				syncManager.setCanceled();
			}
		}
	}

	public DownloadMessageCommand setParams(SMessage msg) {
		Bundle b = new Bundle();
		b.putSerializable("message", msg);
		super.setParams(b);
		return this;
	}
}
