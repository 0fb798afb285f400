/*
 * Turns each batch of SyncResult items emitted by an Rx stream into calls on uiListener, choosing
 * the call from each item's what code. Stream errors become SyncError objects. On error or
 * completion, the syncTask Disposable is removed from taskManager.
 */
package mail.sync2;

import android.util.Log;
import app.mail.sync.ListUpdateHolder;
import app.mail.sync.SyncCallback;
import app.ui.Logger2;

import java.util.List;
import java.util.concurrent.TimeoutException;

import mail.sync.SyncError;
import mail.sync.SyncResult;
import mail.sync.SyncResultCode;

import net.daum.android.mail.legacy.model.Account;

import io.reactivex.Observer;

/**
 * Rx 결과 이벤트를 SyncCallback 호출로 전달합니다.
 */
public final class RxSyncCallback implements Observer {
	public Account account;
	public SyncCallback uiListener;
	/**
	 * onSubscribe does not set this field; onError and onComplete act on it only when it has been
	 * assigned elsewhere.
	 */
	public io.reactivex.disposables.Disposable syncTask;
	public io.reactivex.disposables.CompositeDisposable taskManager;

	@Override
	public void onSubscribe(io.reactivex.disposables.Disposable syncTask) {

	}

	@Override
	public void onNext(Object o) {
		// Each emission must be a List of SyncResult; any other type fails this cast.
		final List<SyncResult> events = (List<SyncResult>) o;
		dispatchEvents(events);
	}

	public void dispatchEvents(List events) {
		for (SyncResult evt : (List<SyncResult>) events) {
			// The switch uses what minus one, so what 1 is a local query result, 2 progress, 3 a
			// download index, 4 done, 5 an error and 6 a no-op; any other value is ignored.
			switch (evt.what - 1) {
				case 1:
					Logger2.printLog(Log.VERBOSE, "RxCallbackToSyncCallback", "[UISync] Progress");
					uiListener.onSyncProgress(evt.list, evt.payload);
					break;

				case 3:
					Logger2.printLog(Log.INFO, "RxCallbackToSyncCallback", "[UISync] EVENT_SYNC_DONE:" + evt.list.size());
					uiListener.onSyncDone(evt.list, evt.payload);
					break;

				case 2:
					Logger2.printLog(Log.VERBOSE, "RxCallbackToSyncCallback", "[UISync] Downloaded:" + evt.index);
					break;

				case 5:
					Logger2.printLog(Log.DEBUG, "RxCallbackToSyncCallback", "[UISync] NOP for POP3 do nothing");
					break;

				case 4:
					// Errors coded SYNC_ERROR_IGNORE are only logged and never reach uiListener.
					if (evt.error.code == SyncResultCode.SYNC_ERROR_IGNORE) {
						Logger2.printLog(Log.WARN, "RxCallbackToSyncCallback", "[UISync] sync was canceled or ignored code:" + evt.error.code);
					} else {
						Logger2.debug("RxCallbackToSyncCallback", "[UISync] Error code:" + evt.error);
						uiListener.onSyncError(evt.error);
					}
					break;

				case 0:
					// For a non-combined account whose payload is a String, the list comes from
					// the shared folderListCache under that key instead of from evt.list.
					if (!account.isCombined() && (evt.payload instanceof String)) {
						Logger2.printLog(Log.VERBOSE, "RxCallbackToSyncCallback", "[UISync] Local from map");
						String key = (String)evt.payload;
						uiListener.onQueryDone((List) ListUpdateHolder.instance.folderListCache.get(key), evt.payload);
					} else {
						Logger2.printLog(Log.VERBOSE, "RxCallbackToSyncCallback", "[UISync] Local");
						uiListener.onQueryDone(evt.list, evt.payload);
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onError(Throwable e) {
		Logger2.error("RxCallbackToSyncCallback", Logger2.maskEmail(account.getEmail()) + " class name:" + (syncTask != null ? syncTask.getClass() : null), e);
		// A TimeoutException becomes SYNC_TIMEOUT, and any other throwable becomes
		// SYNC_UNKNOWN_ERROR; e is passed along in both cases.
		if (e instanceof TimeoutException) {
			uiListener.onSyncError(new SyncError(SyncResultCode.SYNC_TIMEOUT, e));
		} else {
			uiListener.onSyncError(new SyncError(SyncResultCode.SYNC_UNKNOWN_ERROR, e));
		}
		if (syncTask != null && !syncTask.isDisposed()) {
			syncTask.dispose();
		}
		if (syncTask != null) {
			taskManager.remove(syncTask);
		}
	}

	@Override
	public void onComplete() {
		if (syncTask != null) {
			taskManager.remove(syncTask);
		}
	}
	
}
