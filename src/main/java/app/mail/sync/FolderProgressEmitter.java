/*
 * Reports one account's share of a combined folder sync. Model updates and sync events are queued
 * to its SyncHandler as messages 2 and 1. Errors and timeouts go straight to the Rx emitter as
 * SyncResult values. Both done and error call barrier.notifyAsync, so this account counts toward
 * the TaskBarrier shared by all accounts of the combined request. A timeout emits code 6 and does
 * not touch the barrier.
 */
package app.mail.sync;

import android.util.Log;
import android.os.Handler;
import android.os.Message;

import app.sync.request.SyncEvent;

import app.sync2.TaskBarrier;

import app.ui.Logger2;

import mail.sync.SyncError;
import mail.sync.SyncResult;

import mail.sync2.UISyncManager;

import net.daum.android.mail.legacy.model.folder.base.SFolder;

import io.reactivex.ObservableEmitter;

public final class FolderProgressEmitter extends UISyncManager
{
	public final ObservableEmitter observer;
	public final SyncHandler syncHandler;
	public final long folderId;
	public final TaskBarrier barrier;

	public FolderProgressEmitter(SFolder folder, long accountId, SyncHandler handler, long folderId, TaskBarrier barrier, io.reactivex.ObservableEmitter observer) {
		super(folder, accountId);
		this.syncHandler = handler;
		this.folderId = folderId;
		this.barrier = barrier;
		this.observer = observer;
	}

	@Override
	public final void onModelUpdate(int arg, SyncEvent message) {
		Handler h = syncHandler;
		// obtainMessage fills arg1 with 0 and arg2 with arg, and the event rides in obj.
		Message msg = h.obtainMessage(2, 0, arg, message);
		h.sendMessage(msg);
	}

	@Override
	public final void onSyncError(SyncError error) {
		Logger2.printLog(Log.INFO, "UISyncManager", "[UISync] == " + folderId + " finish by sync errpr == " + error.toString());
		SyncResult result = new SyncResult(error);
		// The error result is emitted before the barrier is notified, so it reaches subscribers
		// ahead of the combined completion.
		observer.onNext(result);
		barrier.notifyAsync();
	}

	@Override
	public final void onTimeout() {
		SyncResult result = new SyncResult(6, null, null);
		observer.onNext(result);
	}

	@Override
	public final void onSyncEvent(Object message) {
		Handler h = syncHandler;
		Message msg = h.obtainMessage(1, message);
		h.sendMessage(msg);
	}

	@Override
	public final void onSyncDone(Object message) {
		// Done emits nothing here; it only counts this account toward the barrier.
		Logger2.info("UISyncManager", "[UISync] == " + folderId + " finish by sync done == ");
		barrier.notifyAsync();
	}
}
