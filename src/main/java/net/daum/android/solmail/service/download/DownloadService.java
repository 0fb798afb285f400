/*
 * Runs attachment and URL downloads as an intent-driven background service and keeps it in the
 * foreground while an ongoing download notification exists. onHandleIntent builds a task through
 * DownloadTaskFactory, registers it in the static tasksByKey map under its key and submits it to a
 * MailThreadPool pool, while a cancel intent stops the task under that key. Tasks report back
 * through taskMessageHandler, whose terminal messages remove them. Once the map is empty, a stop
 * runnable goes through the notification thread to taskMessageHandler, which stops the foreground
 * and the service only if no task arrived in between. Notification updates are queued on the
 * notification thread, spaced 300 ms apart, then applied through runWithUIThread, and
 * notificationInfos tracks which notification holds the foreground.
 */
package net.daum.android.solmail.service.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.util.concurrent.ConcurrentHashMap;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.android.solmail.notification.item.DownloadForgroundNotificationItem;
import net.daum.android.solmail.notification.item.NotificationItem;
import net.daum.android.solmail.service.HandlerService;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.widget.MailToast;

public class DownloadService extends HandlerService {
	private static final String TAG = "DownloadService";

	/**
	 * Codes carried in Message.what by task messages; taskMessageHandler treats 1, 2, 3, 6 and 8
	 * as terminal, and this class does not handle the other codes.
	 */
	public static final int MESSAGE_WHAT_SUCCESS = 1;
	public static final int MESSAGE_WHAT_FAIL = 2;
	public static final int MESSAGE_WHAT_DISK_FAIL = 3;
	public static final int MESSAGE_WHAT_PROGRESS = 4;
	public static final int MESSAGE_WHAT_START = 5;
	public static final int MESSAGE_WHAT_STOP = 6;
	public static final int MESSAGE_WHAT_LOG_FLUSHED = 7;
    public static final int MESSAGE_WHAT_FAIL_EXPIRE = 8;

	public static final String ARG_MESSAGE_ID = "messageId";
	public static final String ARG_ATTACHMENT_ID = "attachmentId";

	public static final String ARG_MESSENGER = "messenger";

	public static final String ARG_FILENAME = "filename";
	public static final String ARG_URL = "url";

	public static final String ARG_DOWNLOAD_PATH = "downloadPath";
	public static final String ARG_DOWNLOAD_SIZE = "downloadSize";
	public static final String ARG_DOWNLOAD_COMMAND = "command";
	public static final String ARG_USE_NOTIFICATION = "useNotification";
	public static final String ARG_COPY_SDCARD = "copySdcard";
	public static final String ARG_FILE_SIZE = "fileSize";
	/**
	 * COMMAND_DOWNLOAD is also the command used when the intent carries no command extra.
	 */
	public static final int COMMAND_DOWNLOAD = 1;
	public static final int COMMAND_CANCEL = 2;
	public static final String ARG_SHOW_TOAST = "showToast";

	public static final String ARG_DOWNLOAD_TASK_KEY = "downloadTaskKey";

	/**
	 * Bound to notificationThread's looper in onCreate, it runs the pending stop runnable and
	 * every notification post in arrival order.
	 */
	Handler workerHandler;

	/**
	 * Static, so it is shared by every instance of the service; it holds at most one task per key,
	 * and its emptiness is what lets the service stop.
	 */
	static ConcurrentHashMap<String, DownloadTask> tasksByKey = new ConcurrentHashMap<String, DownloadTask>();

	HandlerThread notificationThread;
	/**
	 * Guarded by synchronized(this) and created once, so onHandleIntent can remove the exact
	 * queued instance with removeCallbacks when a new download arrives.
	 */
	private Runnable pendingStopRunnable;


    /**
     * Notification state by notification id; applyNotification sets foreground on an entry only
     * when no entry already has it.
     */
    ConcurrentHashMap<Integer, NotificationInfo> notificationInfos = new ConcurrentHashMap<Integer, NotificationInfo>();

	NotificationManager notificationManager;
	/**
	 * Only the first notifying download of a service instance posts the foreground placeholder
	 * under that task's notification id, because nothing sets this back to true.
	 */
	boolean startupPending = true;

	/**
	 * The thread is only created here and is started in onCreate, where workerHandler needs its
	 * looper.
	 */
	public DownloadService() {
		super("download");
		notificationThread = new HandlerThread("downloadNotificationThread");

	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.d(TAG, "onCreate");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationThread.start();

		workerHandler = new Handler(notificationThread.getLooper());
	}

	/**
	 * Returning null means the service can only be driven through started intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Receives the tasks' own messages. Any terminal outcome removes the task from tasksByKey
	 * without interrupting it, unless a newer task has taken its key.
	 */
	@SuppressLint("HandlerLeak")
    Handler taskMessageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			// Tasks must put their key in the bundle, since ConcurrentHashMap.containsKey throws
			// NullPointerException for a null key.
			String taskKey = msg.getData().getString(ARG_DOWNLOAD_TASK_KEY);

			switch (msg.what) {
                case MESSAGE_WHAT_SUCCESS:
                case MESSAGE_WHAT_FAIL:
                case MESSAGE_WHAT_DISK_FAIL:
                case MESSAGE_WHAT_STOP:
                case MESSAGE_WHAT_FAIL_EXPIRE:
				LogUtils.i(TAG, "[attachment] stop task by task over");
				// When the key is already gone, because of a cancel or a replacement that also
				// ended, stopTask removes nothing but still runs the empty-map check, so the
				// service can shut down.
				if (!tasksByKey.containsKey(taskKey) || tasksByKey.get(taskKey) == msg.obj) {
					stopTask(taskKey, false);
				}
				break;
			}
		}

	};

	/**
	 * A missing attachment id defaults to 0, which the factory treats as a URL-only download. If
	 * both the id and the URL are missing, the factory's IllegalArgumentException escapes from
	 * this method.
	 */
	@Override
	public void onHandleIntent(Intent intent) {
		int command = intent.getIntExtra(ARG_DOWNLOAD_COMMAND, COMMAND_DOWNLOAD);
		long attachmentId = intent.getLongExtra(ARG_ATTACHMENT_ID, 0);

		String url = intent.getStringExtra(ARG_URL);
		String filename = intent.getStringExtra(ARG_FILENAME);
		long messageId = intent.getLongExtra(ARG_MESSAGE_ID, 0);
		Messenger messenger = intent.getParcelableExtra(ARG_MESSENGER);

		boolean useNotification = intent.getBooleanExtra(ARG_USE_NOTIFICATION, true);
		boolean copySdcard = intent.getBooleanExtra(ARG_COPY_SDCARD, true);
		boolean showToast = intent.getBooleanExtra(ARG_SHOW_TOAST, false);
		long fileSize = intent.getLongExtra(ARG_FILE_SIZE, 0);

		// The factory returns null only for an attachment id with no stored attachment. The
		// listener is null, so these tasks report only to the messenger and to taskMessageHandler.
		DownloadTask downloadTask = DownloadTaskFactory.create(this, messageId, attachmentId, url, filename, messenger, taskMessageHandler, null);
		if ( downloadTask != null ) {
			downloadTask.setUseNotification(useNotification);
			downloadTask.setCopySdcard(copySdcard);
			downloadTask.setFileSize(fileSize);
			downloadTask.setShowToast(showToast);

			switch (command) {
			case COMMAND_DOWNLOAD: {
				// Withdrawing a queued stop keeps it from ending the service under the new
				// download. If the stop has already moved on to taskMessageHandler,
				// stopSelfAndForeground's size check catches it instead.
				synchronized (this) {
					if( pendingStopRunnable != null ) {
						workerHandler.removeCallbacks(pendingStopRunnable);
						pendingStopRunnable = null;
					}
				}

				if( useNotification ) {
					if( startupPending ) {
						startupPending = false;
						DownloadForgroundNotificationItem noti = new DownloadForgroundNotificationItem(this, downloadTask.getNotiId());
						notifyNotification(downloadTask.getNotiId(), noti, true);
					}
				}
				LogUtils.i(TAG, String.format("[attachment] COMMAND_DOWNLOAD (key:%s) %s %s", downloadTask.getKey(), downloadTask.getClass().getSimpleName(), filename));
				LogUtils.i(TAG, "[attachment] startTask");

				// Re-requesting the same key replaces the old task. The old task is removed first
				// and then interrupted; its terminal message finds the new task under the key and
				// leaves it running.
				if( tasksByKey.containsKey(downloadTask.getKey()) ) {
					// The second containsKey check and the null check cover a terminal message
					// that removes the old task between these steps.
					String key = downloadTask.getKey();
					DownloadTask oldTask = null;
					if( tasksByKey.containsKey(key) ) {
						oldTask = tasksByKey.remove(key);
					}

					if( oldTask != null ) {
						LogUtils.i(TAG, "[attachment] stopTask remain list: " + tasksByKey.size());
						// stop(true) interrupts the old task's thread and closes its stream.
						oldTask.stop(true);
					}
				}

				// The task is registered before it is submitted, so even a task that ends at once
				// finds itself in the map when its terminal message is handled.
				tasksByKey.put(downloadTask.getKey(), downloadTask);
				// toast, sdcard 복사, notification 을 모두 쓰지 않으면 자동 다운로드 풀에서 실행
		        if(downloadTask.isShowToast || downloadTask.copySdcard || downloadTask.useNotification) {
					// URL-based tasks and copy tasks share the URL pool, and any other type, such
					// as AttachmentIMAPDownloadTask, goes to the downloader pool.
					if(downloadTask instanceof URLDownloadTask
							|| downloadTask instanceof AttachmentURLDownloadTask
							|| downloadTask instanceof AttachmentCopyTask) {
						MailThreadPool.getUrlDownloaderPool().execute(downloadTask);
					} else {
						MailThreadPool.getDownloaderPool().execute(downloadTask);
					}
		        } else {
		            MailThreadPool.getAutoDownloaderPool().execute(downloadTask);
		        }

				break;
			}
			case COMMAND_CANCEL: {
				LogUtils.i(TAG, String.format("[attachment] COMMAND_CANCEL (key:%s) %s %s", downloadTask.getKey(), downloadTask.getClass().getSimpleName(), filename));
				// The task built for this intent is never run; only its key is used, and the task
				// already running under that key is interrupted with stop(true).
				stopTask(downloadTask.getKey(), true);
				break;
			}
			default:
				break;
			}
		} else {
		    // 다운로드할 첨부가 없는 경우에도 Foreground 작동한다. 이를 방지하기 위한 로직 추가
		    DownloadForgroundNotificationItem noti = new DownloadForgroundNotificationItem(this, 9998);
		    // 9998 is a fixed id that stopForegroundFor and onDestroy treat as this placeholder
		    // and cancel.
		    notifyNotification(9998, noti, true);

		    LogUtils.makeCrashReport("[attachment] downloadTask is null", new Exception("no attachment for download"));
		    MailToast.makeText(R.string.download_fail);
			// The empty key matches no task, so this only runs the empty-map check, which queues
			// shutdown when no other download is registered.
			stopTask("", false);
		}
	}

	/**
	 * With cancel true the task's thread is interrupted; with false only its timeout and stream
	 * are cleared. For example, with tasks A and B running, ending A leaves a size of 1 and queues
	 * nothing, and ending B then leaves 0 and posts the stop runnable.
	 */
	private void stopTask(String key, boolean cancel) {
    	DownloadTask targetTask = null;
		if( tasksByKey.containsKey(key)) {
			targetTask = tasksByKey.remove(key);
		}

		if( targetTask != null ) {
			LogUtils.i(TAG, "[attachment] stopTask remain list: " + tasksByKey.size());
			targetTask.stop(cancel);
		}

		synchronized (this) {
			if( tasksByKey.size() == 0 ) {
				if( pendingStopRunnable == null ) {
					pendingStopRunnable = () -> DownloadService.this.scheduleStopSelf();
				}
				workerHandler.post(pendingStopRunnable);
			}
		}
	}

	/**
	 * Because it runs on workerHandler, the stop reaches taskMessageHandler only after the
	 * notification runnables queued before it.
	 */
	private void scheduleStopSelf() {
		taskMessageHandler.post(this::stopSelfAndForeground);
	}

	/**
	 * Synchronizing on the service orders this check against the pending-stop handling in
	 * onHandleIntent and stopTask.
	 */
	private void stopSelfAndForeground() {
		synchronized (this) {
			// A download started after the stop was queued keeps the service running.
			if( tasksByKey.size() > 0 ) {
				return;
			}
			// 마지막 NotificationInfo 의 foreground 소거
			stopForegroundFor(findForegroundInfo());
			// 서비스 종료
			stopSelf();
		}
	}

	/**
	 * Notifications left after the service ends lose their ongoing flag and are posted again, so
	 * they can be dismissed.
	 */
	@Override
	public void onDestroy() {
		LogUtils.i(TAG, "[attachment] onDestroy: " + tasksByKey.size());

		stopForegroundFor(findForegroundInfo());
		// remove ongoing flag

		for (NotificationInfo notiInfo : notificationInfos.values()) {
			// Both the recorded ongoing value and the flag actually on the Notification are
			// checked before the flag is cleared.
			Notification noti = notiInfo.notification;
			if( notiInfo.ongoing || (noti.flags & Notification.FLAG_ONGOING_EVENT) > 0 ) {
				noti.flags &= ~Notification.FLAG_ONGOING_EVENT;
				notificationManager.notify(notiInfo.notiId, noti);
				LogUtils.i(TAG, "[download noti] onGoing remove");
			}
		}

		notificationManager.cancel(9998);
		notificationInfos.clear();

		// On API 18 and later, quitSafely lets messages that are already due run before the thread
		// stops; quit drops everything still pending.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			notificationThread.quitSafely();
		} else {
			notificationThread.quit();
		}
		
        // Flushes FileLogUtil's pending log output before the service goes away.
        FileLogUtil.getInstance().flush();

		super.onDestroy();
	}

	/**
	 * stopForeground(true) removes the foreground notification. A non-placeholder is then posted
	 * again as a plain notification so it stays visible, while the placeholder is also forgotten
	 * and cancelled. With null, only the foreground is dropped.
	 */
	private void stopForegroundFor(NotificationInfo targetNotificationInfo) {
		stopForeground(true);
		if(targetNotificationInfo != null && targetNotificationInfo.notiId == 9998) {
		    cancelNotification(9998);
        } else if(targetNotificationInfo != null && targetNotificationInfo.notiId != 9998) {
			targetNotificationInfo.foreground = false;
			notificationManager.notify(targetNotificationInfo.notiId, targetNotificationInfo.notification);
			LogUtils.i(TAG, "[download noti] stop forground and notify noti " + targetNotificationInfo.notiId);
		} else {
			LogUtils.i(TAG, "[download noti] stop forground ");
		}
	}

	/**
	 * For the placeholder, stopForegroundFor calls this, which calls stopForegroundFor(null)
	 * again; the null argument ends the cycle. Both branches cancel the id.
	 */
	public void cancelNotification(int notiId) {
		NotificationInfo notiInfo = notificationInfos.remove(notiId);
		if(notiInfo != null && notiInfo.foreground) {
			LogUtils.i(TAG, "[download noti] stop forground " + notiId);
			stopForegroundFor(null);
			notificationManager.cancel(notiId);
		} else {
			LogUtils.i(TAG, "[download noti] cancel noti " + notiId);
			notificationManager.cancel(notiId);
		}
	}

	/**
	 * Any entry that holds the foreground; at most one should, given how applyNotification sets
	 * the flag.
	 */
	private NotificationInfo findForegroundInfo() {
		for (NotificationInfo noti : notificationInfos.values()) {
			if( noti != null && noti.foreground ) {
				return noti;
			}
		}
		return null;
	}

	/**
	 * ConcurrentHashMap has no defined iteration order, so when several ongoing entries exist, any
	 * one of them may be chosen.
	 */
	private NotificationInfo findOngoingCandidate() {
		for (NotificationInfo noti : notificationInfos.values()) {
			if( noti != null && noti.ongoing ) {
				return noti;
			}
		}
		return null;
	}


	/**
	 * foreground starts false, and only applyNotification sets it to true.
	 */
	static final class NotificationInfo {
		int notiId;
		boolean ongoing;
		boolean foreground;
		Notification notification;

		public NotificationInfo(int notiId, boolean ongoing, Notification notification) {
			super();
			this.notiId = notiId;
			this.foreground = false;
			this.ongoing = ongoing;
			this.notification = notification;
		}

		@Override
		public final String toString() {
			return "(id:"+notiId + " onGogin:"+ongoing+" forg:"+foreground+ ")";
		}
	}

	/**
	 * Posting to workerHandler keeps notification updates in call order, whichever thread calls
	 * this.
	 */
	public void notifyNotification(int notiId, NotificationItem noti, boolean ongoing) {
		workerHandler.post(() -> runNotificationDelayed(ongoing, noti, notiId));
	}

    /**
     * The sleep runs on the notification thread, so each queued update waits 300 ms behind the
     * previous one. An interrupted sleep is logged and the update still proceeds.
     */
    private void runNotificationDelayed(boolean ongoing, NotificationItem noti, int notiId) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MailApplication.getInstance().runWithUIThread(() -> applyNotification(ongoing, noti, notiId));
    }

	/**
	 * Example: id 10001 arrives as ongoing with nothing in the foreground, so it becomes the
	 * candidate, starts the foreground and returns. It later arrives as not ongoing: it leaves the
	 * foreground, another ongoing id 10002 takes over, and 10001 is then posted as a plain
	 * notification.
	 */
	private void applyNotification(boolean ongoing, NotificationItem noti, int notiId) {
		Notification n;
		if( ongoing ) {
			n = NotificationHelperFactory.create().getNotifyOngoing(DownloadService.this, noti);
		} else {
			n = NotificationHelperFactory.create().getNotify(DownloadService.this, noti);
		}

		if( notificationInfos.containsKey(notiId) ) {
			NotificationInfo info = notificationInfos.get(notiId);
			info.ongoing = ongoing;
			info.notification = n;
		} else {
			LogUtils.v(TAG, "[download noti] add notiInfo " + notiId + " [" + noti.getClass().getName() + "]");
			notificationInfos.put(notiId, new NotificationInfo(notiId, ongoing, n));
		}

		NotificationInfo targetInfo = notificationInfos.get(notiId);
		if( targetInfo != null ) {
			if( targetInfo.foreground && !ongoing ) {
				LogUtils.v(TAG, "[download noti] to background noti " + targetInfo.notiId);
				targetInfo.foreground = false;
				stopForegroundFor(null);
			}
		}

		NotificationInfo targetForegroundInfo = findForegroundInfo();
		if( targetForegroundInfo == null ) {
			NotificationInfo candidateOngoingInfo = findOngoingCandidate();
			if( candidateOngoingInfo != null ) {
				candidateOngoingInfo.foreground = true;
				startForeground(candidateOngoingInfo.notiId, candidateOngoingInfo.notification);
				LogUtils.i(TAG, "[download noti] start foreground from candidate " + candidateOngoingInfo.notiId);
				if( candidateOngoingInfo.notiId == notiId ) {
					return;
				}
			}
		}

		// targetInfo cannot be null here, because this id was put into the map above.
		if( findForegroundInfo() == null && ongoing ) {
			targetInfo.foreground = true;
			startForeground(notiId, n);
			LogUtils.i(TAG, "[download noti] start foreground " + notiId + " isOnGoing:" + ongoing + " [" + noti.getClass().getName() + "]");
		} else {
			notificationManager.notify(notiId, n);
			LogUtils.d(TAG, "[download noti] notify " + notiId + " isOnGoing:" + ongoing + " [" + noti.getClass().getName() + "]");
		}
	}

    /**
     * Called when the app's task is removed, for example when it is swiped away from recents. Each
     * task is interrupted, but the entries stay in the map until the tasks' terminal messages
     * remove them.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        LogUtils.i(TAG, "[attachment] onTaskRemoved");
        stopForeground(true);
        for ( DownloadTask task : tasksByKey.values() ) {
            task.stop();
        }
    }
}
