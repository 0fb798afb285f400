/*
 * Base for background commands whose local change must be followed by a history sync with the
 * server. syncHistory() chooses the path: after an undo, it broadcasts a global sync event through
 * the mail service connector; otherwise it asks MailSyncHandler for a history sync of the current
 * account.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.uiSync.callback.HistorySyncCallback;

/**
 * - BackgroundCommand + 로컬/서버 동기화 처리
 */
public abstract class HistoryCommand<T> extends BackgroundCommand<T> {

	public HistoryCommand(Context context) {
		super(context);
	}

	/** Undo UI */
	@Override
	public void undo(FragmentActivity act, CommandCallback<T> undoCallback) {
		super.undo(act, undoCallback);
	}

	public void syncHistory() {
		if (isUndo) { // Undo 일때 SYNC
			Message syncMsg = Message.obtain();
			// global sync request event after an undo
			syncMsg.what = 527;
			MailApplication.getInstance().getMailServiceConnector().propagateGlobalEvent(syncMsg);
		} else {
			syncHistory(null);
		}
	}

	/**
	 * Always syncs the current account from AccountManager, whatever account the command acted on;
	 * the no-argument overload passes a null callback.
	 */
	public void syncHistory(HistorySyncCallback syncCallback) {
		MailSyncHandler.getInstance().requestHistorySync(AccountManager.getInstance().getAccount().getId(), syncCallback);
	}
}
