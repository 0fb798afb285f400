/*
 * Reports a single-folder sync through its SyncHandler. Model updates go as message 2, with arg in
 * arg2, and sync events as message 1. The end goes as message 3 carrying a Pair of syncState and
 * payload, and errors go as message 4. Timeouts skip the handler and emit SyncResult code 6
 * straight on the emitter.
 */
package app.mail.sync;

import android.os.Handler;
import android.os.Message;

import app.sync.request.SyncEvent;

import mail.sync.SyncError;
import mail.sync.SyncResult;

import mail.sync2.UISyncManager;

import net.daum.android.mail.legacy.model.folder.base.SFolder;

import io.reactivex.ObservableEmitter;

public final class ProgressEmitter extends UISyncManager
{
	public final SyncHandler syncHandler;
	public final FolderSyncHandle syncState;
	public final ObservableEmitter observer;

	public ProgressEmitter(SFolder folder, long accountId, SyncHandler handler, FolderSyncHandle syncState, io.reactivex.ObservableEmitter observer) {
		super(folder, accountId);
		this.syncHandler = handler;
		this.syncState = syncState;
		this.observer = observer;
	}

	@Override
	public final void onModelUpdate(int arg, SyncEvent event) {
		Handler handler = syncHandler;
		Message message = handler.obtainMessage(2, 0, arg, event);
		handler.sendMessage(message);
	}

	@Override
	public final void onSyncError(SyncError error) {
		Handler handler = syncHandler;
		// Pending progress messages 2 and 1 are removed before the error is queued, so no waiting
		// progress is handled after it.
		handler.removeMessages(2);
		handler.removeMessages(1);
		Message message = handler.obtainMessage(4, error);
		handler.sendMessage(message);
	}

	@Override
	public final void onTimeout() {
		SyncResult result = new SyncResult(6, null, null);
		observer.onNext(result);
	}

	@Override
	public final void onSyncEvent(Object payload) {
		Handler handler = syncHandler;
		Message message = handler.obtainMessage(1, payload);
		handler.sendMessage(message);
	}

	@Override
	public final void onSyncDone(Object payload) {
		Handler h = syncHandler;
		// The same removal runs before done, so message 3 is not followed by stale progress that
		// was already queued.
		h.removeMessages(2);
		h.removeMessages(1);
		// The Pair gives the done step both the local page handle and the server payload.
		Message message = h.obtainMessage(3, new kotlin.Pair(syncState, payload));
		h.sendMessage(message);
	}
}
