/*
 * Rx consumer that restarts a folder sync. For each item it receives, it calls syncFolder again
 * with the stored folder, account and callback, then disposes the subscription kept under folderId
 * in the manager's waitingSyncStates.
 */
package app.mail.sync;

import net.daum.android.mail.legacy.model.Account;

import app.ui.Logger2;

import v4.AdRenderer;

import io.reactivex.functions.Consumer;

public final class FolderSyncRetry implements Consumer
{
	public final UISyncManager manager;
	public final AdRenderer folder;
	public final Account account;
	public final SyncCallback syncState;
	public final String folderId;

	public FolderSyncRetry(UISyncManager manager, AdRenderer folder, Account account, SyncCallback syncState, String folderId) {
		this.manager = manager;
		this.folder = folder;
		this.account = account;
		this.syncState = syncState;
		this.folderId = folderId;
	}

	@Override
	public final void accept(Object t) {
		// The item must be a String, or a ClassCastException is thrown before the restart.
		String name = (String) t;
		UISyncManager manager = this.manager;
		manager.getClass();
		Logger2.info("UISyncManager", "[UISync] syncFolder start again");
		manager.syncFolder(folder, account, syncState);
		// The lookup result is used without a null check, so an entry for folderId must exist by
		// this point.
		manager.waitingSyncStates.get(folderId).dispose();
	}
}
