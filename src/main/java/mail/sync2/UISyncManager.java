/*
 * Receives sync event Messages, drops those for another account or folder, and turns the rest into
 * throttled update requests, done requests, error posts or abstract calls. Progress codes stamp a
 * shared timestamp. Update codes are forwarded only when that timestamp is more than 300 ms old,
 * and each forwarded update replaces any pending one. The done, error and cancel paths first clear
 * everything queued on the handler.
 */
package mail.sync2;

import android.util.Log;
import android.os.Looper;
import android.os.Message;

import app.sync.request.SyncEvent;
import app.ui.Logger2;

import handler.CallbackHandler;

import mail.sync.SyncError;
import mail.sync.SyncResultCode;
import mail.sync4.MailHelper;

import app.sync.MessageCallback;

import net.daum.android.mail.legacy.model.folder.base.SFolder;

import task.dispatch.DispatchRunnable;

public abstract class UISyncManager implements MessageCallback {
	/**
	 * Because this field is static, progress accepted by one manager throttles updates in every
	 * other instance; the initial 300 lies far in the past as epoch millis, so the first update
	 * passes.
	 */
	public static long lastProgressTime = 300L;

    public abstract void onModelUpdate(int totalCount, SyncEvent model);
	public abstract void onSyncEvent(Object payload);
	public abstract void onSyncDone(Object payload);
	public abstract void onSyncError(SyncError error);
	public abstract void onTimeout();

	public final CallbackHandler handler;
	public final long accountId;
	public final SFolder folder;

	public UISyncManager(SFolder folder, long accountId) {
		this.accountId = accountId;
		this.folder = folder;

		Looper looper = Looper.getMainLooper();
		// The handler is given this manager and the main looper, so its messages and posted
		// runnables run on the main thread.
		handler = new CallbackHandler(this, looper);
	}

	@Override
	public final void onMessage(Message msg) {
		// peekData does not create an empty Bundle; a message without data carries no ids and is
		// dropped.
		if (msg.peekData() == null) {
			Logger2.printLog(Log.VERBOSE, "UISyncManager", "Invalid Event message data null");
			return;
		} else {
			long accountId = msg.getData().getLong("accountId");
			long folderId = msg.getData().getLong("folderId");
			String folderName = msg.getData().getString("folderName","");
			// The account id must match; the folder matches by id or, failing that, by name
			// ignoring case, so a folder with id 7 named INBOX accepts an event with id 9 and name
			// inbox.
			if (this.accountId != accountId || (this.folder.getId() != folderId && !this.folder.getName().equalsIgnoreCase(folderName))) {
				Logger2.printLog(Log.VERBOSE, "UISyncManager", "Invalid Event account:" + accountId + "/" + this.accountId + " folderId:" + folderId + "/" + this.folder.getId() + " event:" + MailHelper.findConstantName(msg.what));
				return;
			}
		}

		SyncEvent model = null;
		if (msg.getData() != null) {
			model = new SyncEvent(msg.getData());
		}

		switch (msg.what) {
			case 1:
			case 2:
				// Codes 1 and 2 only record the time, which later update codes compare against.
				lastProgressTime = System.currentTimeMillis();
				break;

            case 201:
				Logger2.printLog(Log.VERBOSE, "UISyncManager", "Sync Start " + MailHelper.findConstantName(msg.what) + " model:" + model);
                break;

            case 221:
				Logger2.printLog(Log.VERBOSE, "UISyncManager", "Sync total " + MailHelper.findConstantName(msg.what) + " model:" + model);
                break;

            case 212:
				Logger2.printLog(Log.VERBOSE, "UISyncManager", "Sync download " + MailHelper.findConstantName(msg.what) + " model:" + model);
				// model is non-null here because only messages carrying data reach this switch.
				onModelUpdate(model.getTotalCount(), model);
                break;

            case 202:
            case 203:
                    // Fall Through
			case 204:
			case 211:
				Logger2.printLog(Log.VERBOSE, "UISyncManager", "Sync update " + MailHelper.findConstantName(msg.what) + " model:" + model);
                // Example: for progress at time t, an update at t+200 is dropped and one at t+301
                // is forwarded.
                if (System.currentTimeMillis() - lastProgressTime > 300) { //마지막 progress update 시점과 300ms 넘은 경우만 업데이트 한다.
					askUpdateOnEvent(model);
                }
                break;

			case 205:
				Logger2.printLog(Log.VERBOSE, "UISyncManager", "Sync end " + MailHelper.findConstantName(msg.what) + " model:" + model);
				if (System.currentTimeMillis() - lastProgressTime > 300) {
					askUpdateOnEvent(model);
				}
				break;

			case 213:
				Logger2.printLog(Log.VERBOSE, "UISyncManager", "ignore " + MailHelper.findConstantName(msg.what) + " model:" + model);
				break;
				
            case 513:
				Logger2.printLog(Log.VERBOSE, "UISyncManager", "Sync done  " + MailHelper.findConstantName(msg.what) + " model:" + model);
				askUpdateOnDone(model);
                break;			
                
			case 515:
				if ( msg.obj != null && msg.obj instanceof SyncError) {
					SyncError error = (SyncError)msg.obj;
					Logger2.printLog(Log.VERBOSE,"ServerEventToUICallback","[event] fail " + MailHelper.findConstantName(msg.what) + " error:" + error );
					// Clearing the queue first means no pending update or runnable runs ahead of
					// the error post.
					handler.removeCallbacksAndMessages(null);
					handler.post( new DispatchRunnable(12, this, error));
				}else
					Logger2.debug("ServerEventToUICallback","[event] no error object");
				break;
				
			case 520:
				Logger2.printLog(Log.VERBOSE,"ServerEventToUICallback","[event] canceled " + MailHelper.findConstantName(msg.what) + " model:" + model );
				// A cancel goes through the same error path, using SYNC_CANCELED and no cause.
				SyncError error = new SyncError(SyncResultCode.SYNC_CANCELED, null);
				handler.removeCallbacksAndMessages(null);
				handler.post( new DispatchRunnable(12, this, error));
				break;	

            case 500:
				Logger2.printLog(Log.VERBOSE, "UISyncManager", "remove timeout for pop3 " + MailHelper.findConstantName(msg.what) + " model:" + model);
				onTimeout();
                break;
				
            default:
                break;
        }
    }

	private void askUpdateOnEvent(SyncEvent model) {
		// The new message is obtained before the purge but queued only after it, so it survives,
		// and at most one update carrying the newest model stays pending.
		Message msg = handler.obtainMessage(101, model);
		handler.removeMessages(101);
		handler.sendMessage(msg);
	}

	private void askUpdateOnDone(SyncEvent model) {
		Message msg = handler.obtainMessage(102, model);
		// Done wipes every queued message and callback, including pending updates, and then queues
		// 102 after a 1 ms delay.
		handler.removeCallbacksAndMessages(null);
		handler.sendMessageDelayed(msg, 1);
    }
}
