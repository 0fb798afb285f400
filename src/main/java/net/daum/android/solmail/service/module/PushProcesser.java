/*
 * Serializes push-triggered syncs through one shared instance. processPush starts a push sync only
 * when none is running; a request arriving meanwhile is kept as a per-account RetryTask and
 * retried a second later, up to a global limit of 100 retries. handlePushResult ends the run when
 * the sync reports code 2, which clears the processing flag, resets the retry count and completes
 * the callback, and on a network-not-connected error schedules a new push job a few times.
 */
package net.daum.android.solmail.service.module;

import android.os.Message;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.service.IMailService;
import net.daum.android.solmail.service.MailJobWrapper;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.uiSync.SyncError;
import net.daum.android.solmail.util.LogUtils;

public class PushProcesser {
	
	/**
	 * True while a push sync is in flight; compareAndSet lets only one caller start one.
	 */
	AtomicBoolean processing = new AtomicBoolean(false);
	/**
	 * Counts deferred attempts across all accounts since the last finishPush.
	 */
	AtomicInteger retryCount = new AtomicInteger(0);
	/**
	 * Holds at most one task per account id; read and written by processPush, including when
	 * RetryTask.run re-enters it.
	 */
	HashMap<Long, RetryTask> pendingRetries = new HashMap<Long, RetryTask>();
	AtomicInteger networkRetryCount = new AtomicInteger(0);

	private PushProcesser() {};
	/**
	 * The instance is created when getInstance first loads this holder class.
	 */
	private static final class InstanceHolder {
		static volatile PushProcesser instance = new PushProcesser(); 
	}
	public static PushProcesser getInstance() {
		return InstanceHolder.instance;		
	}
	
	public void processPush(long accountId, IMailService service, ICompleteCallback callback) {
		LogUtils.i("PushProcess", "[push] - processPush ");		
		if(processing.compareAndSet(false, true)) {			
			MailSyncHandler.getInstance().requestPushSync(accountId, service, message -> handlePushResult(accountId, callback, message));
		} else {
			LogUtils.v("PushProcess", "[push] - delayed ");
			// Once the count exceeds 100, finishPush clears the processing flag and completes this
			// request's callback without syncing, so the next request can start a sync.
			if(retryCount.get() > 100) {
				finishPush(callback);			
			} else {
				retryCount.incrementAndGet();
								
				// One RetryTask per account. A newer request replaces the earlier callback, which
				// is completed at once since the pending retry syncs the same account.
				if(pendingRetries.get(accountId) == null) {
					pendingRetries.put(accountId, new RetryTask(accountId, service, callback));
				} else {
					ICompleteCallback previous = pendingRetries.get(accountId).callback;
					pendingRetries.get(accountId).reset(accountId, service, callback);
					if(previous != null && previous != callback) {
						previous.onComplete();
					}
				}
								
				// Removing before posting keeps a single pending run of the account's task; each
				// new request pushes that retry another second out.
				MailApplication.getInstance().getApplicationHandler().removeCallbacks(pendingRetries.get(accountId));
				MailApplication.getInstance().getApplicationHandler().postDelayed(pendingRetries.get(accountId), 1*1000);
			}
		}		
	}
	
	/**
	 * Code 515 carries a SyncError in obj; code 2 marks the end of the sync.
	 */
	private void handlePushResult(long accountId, ICompleteCallback callback, Message message) {		
		if(message.what == 515) {
			SyncError error = (SyncError)message.obj;				
			switch(error.code) {
				case SYNC_ERROR_NETWORK_NOT_CONNECTED:
					LogUtils.i("PushProcess", "[push] - net connected, retry push retry:" + networkRetryCount.get());
					// Below 5, a fresh push job is enqueued 5 seconds later. The counter grows
					// on every check.
					if(networkRetryCount.getAndIncrement() < 5) {
						MailApplication mailApplication = MailApplication.getInstance();
						mailApplication.getApplicationHandler().postDelayed(() ->  retryPushLater(mailApplication, accountId), 5*1000);
					} else {
						networkRetryCount.incrementAndGet();
					}
				break;
				default:
				break;
			}
		}
		if(message.what == 2) {
			finishPush(callback);
		} 		
	}
	private void finishPush(ICompleteCallback callback) {
		LogUtils.i("PushProcess", "[push] - end push retryCount:" + retryCount.get());
		processing.set(false);
		retryCount.set(0);
		if(callback != null) {
			callback.onComplete();
		}
	}
	
	final class RetryTask implements Runnable {
		
		long accountId;
		IMailService service;
		ICompleteCallback callback;
		
		public RetryTask(long accountId, IMailService service, ICompleteCallback callback) {
			reset(accountId, service, callback);		
		}
		/**
		 * Lets the stored task be reused for a newer request so the handler can still find and
		 * remove it by identity.
		 */
		public final void reset(long accountId, IMailService service, ICompleteCallback callback) {
			this.accountId = accountId;
			this.service = service;
			this.callback = callback;		
		}
		@Override
		public final void run() {
			// Goes back through processPush, so the task either starts the sync or is deferred
			// again and counts toward the retry limit.
			processPush(accountId, service, callback);
		}
	}	
	private static void retryPushLater(MailApplication mailApplication ,long accountId) {
		// Hands the push to MailJobWrapper as a new job rather than calling processPush directly.
		MailJobWrapper.enqueuePushWork(mailApplication.getApplicationContext(), accountId);
	}
}
