/*
 * An abstract OnMessageListener that accepts only Messages whose data bundle names this listener's
 * account id and folder id. It turns the bundle into a SyncModel and routes each what-code to one
 * of the abstract hooks for progress, download, done, error or other events. Progress codes 203
 * and 204 are throttled through a static timestamp that every instance shares. Codes it does not
 * recognise are ignored.
 */
package net.daum.android.solmail.uiSync.callback;

import android.os.Handler;
import android.os.Message;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.listener.OnMessageListener;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.sync.imap.AppMessage;
import net.daum.android.solmail.sync.imap.SyncModel;
import net.daum.android.solmail.uiSync.SyncError;
import net.daum.android.solmail.util.LogUtils;

import rx.Subscriber;

public abstract class ServerEventToUICallback implements OnMessageListener {
    protected long mAccountID;
		SFolder folder;
		Subscriber subscriber;
		Handler handler;
    public ServerEventToUICallback(SFolder folder, long accountID, Subscriber subscriber) {
        // Resetting the shared static timestamp lets the next 203 or 204 through at once, for
        // every instance, not just this one.
        lastProgressTime = 0;
        mAccountID = accountID;
				this.folder = folder;
				this.subscriber = subscriber;
				// Needs MailApplication.getInstance() to be available at construction time.
				handler = new Handler(MailApplication.getInstance().getApplicationContext().getMainLooper());
    }
    /**
     * Static, so throttling is global: a progress event passed by one instance can hold back
     * another instance's event within the window.
     */
    static long lastProgressTime = 0;

    @Override
		public void onMessageReceive(Message message) {
			boolean validEvent = false;
			if (message.getData() == null) {
				LogUtils.v("UISyncManager", "Invalid Event message data null");
			} else {
				// Bundle.getLong yields 0 for a missing key, so a message without ids only matches
				// an account and folder whose ids are 0.
				long accountId = message.getData().getLong("accountId");
				long folderId = message.getData().getLong("folderId");
				if (mAccountID == accountId && folder.getId() == folderId) {
					validEvent = true;
				} else {
					LogUtils.v("UISyncManager", "Invalid Event account:" + accountId + "/" + mAccountID + " folderId:" + folderId + "/" + folder.getId() + " event:" + AppMessage.getMessageKey(message.what));
				}
			}

			if (validEvent) {
				SyncModel model = null;
				if (message.getData() != null) {
					model = SyncModel.getInstance(message.getData());
				}

				switch (message.what) {
					case 201: {
						LogUtils.v("UISyncManager", "Sync Start " + AppMessage.getMessageKey(message.what));
						onProgress(model);
						break;
					}
					case 202: {
						LogUtils.v("UISyncManager", "Sync update " + AppMessage.getMessageKey(message.what));
						onProgress(model);
						break;
					}
					case 203:
					case 204: {
						LogUtils.v("UISyncManager", "Sync update " + AppMessage.getMessageKey(message.what));
						// throttle progress callbacks to one per 300 ms
						if (System.currentTimeMillis() - lastProgressTime > 300) {
							// With events at T, T+100 and T+350 ms, the first passes, the second
							// is dropped (100 is not over 300), and the third passes.
							lastProgressTime = System.currentTimeMillis();
							onProgress(model);
						}
						break;
					}
					case 205: {
						LogUtils.v("UISyncManager", "Sync end " + AppMessage.getMessageKey(message.what));
						onProgress(model);
						break;
					}
					case 211:
					case 213: {
						LogUtils.v("UISyncManager", "Sync update " + AppMessage.getMessageKey(message.what));
						onProgress(model);
						break;
					}
					case 212: {
						LogUtils.v("UISyncManager", "Sync download " + AppMessage.getMessageKey(message.what) + " download:" + (model.getCurrentIndex() + 1) + "/" + model.getTotalCount());
						// The model's index is zero-based, so index 0 of 10 is reported as 1/10.
						onDownload(model.getCurrentIndex() + 1, model.getTotalCount(), model);
						break;
					}
					case 513: {
						LogUtils.v("UISyncManager", "Sync done  " + AppMessage.getMessageKey(message.what));
						onSyncDone(model);
						break;
					}
					case 221: {
						// The total-count event is only logged; no hook is called.
						LogUtils.v("UISyncManager", "Sync total " + AppMessage.getMessageKey(message.what));
						break;
					}
					case 520: {
						LogUtils.v("ServerEventToUICallback", "[event] canceled " + AppMessage.getMessageKey(message.what));
						// Cancellation is reported as SYNC_CANCELED with no cause attached.
						onError(new SyncError(SyncError.Code.SYNC_CANCELED, null));
						break;
					}
					case 515: {
						// A 515 whose obj is not a SyncError is only logged, so onError is not
						// called for it.
						if (message.obj != null && message.obj instanceof SyncError) {
							SyncError syncError = (SyncError) message.obj;
							LogUtils.v("ServerEventToUICallback", "[event] fail " + AppMessage.getMessageKey(message.what) + " error:" + syncError);
							onError(syncError);
						} else {
							LogUtils.e("ServerEventToUICallback", "[event] no error object");
						}
						break;
					}
					case 500:
						LogUtils.v("UISyncManager", "remove timeout for pop3 " + AppMessage.getMessageKey(message.what));
						// Passes the raw data Bundle, not the SyncModel built above.
						onEtc(message.getData());
						break;
					default:
						break;
				}
			}
		}

		public abstract void onProgress(Object model);
		public abstract void onSyncDone(Object model);
		public abstract void onError(SyncError error);
    public abstract void onDownload(int progressCurrent, int progressTotal, Object result);
    public abstract void onEtc(Object result);

}
