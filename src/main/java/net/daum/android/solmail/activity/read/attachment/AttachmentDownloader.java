/*
 * Sends attachment download and cancel requests to DownloadService as intents and relays the
 * messages that come back to per-task and global listeners. Each download first passes
 * preProcessForDownload, which runs an optional network check and then an optional permission
 * check through ReadFragment. After that, startDownload or startBigDownload records the caller's
 * listener in taskListeners under a task key and starts the service with a Messenger wrapping
 * eventHandler. eventHandler matches each incoming message to a listener by its downloadTaskKey
 * and drops the entry on a terminal event, so a key present in taskListeners means a download is
 * still in flight. All of this state is static and shared by every instance.
 */
package net.daum.android.solmail.activity.read.attachment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.read.ReadFragment;
import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.fragment.messagelist.ListAttachmentThumbnailHorizontalAdapter;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.ApplicationType;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.service.download.AttachmentTask;
import net.daum.android.solmail.service.download.DownloadService;
import net.daum.android.solmail.service.download.URLDownloadTask;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.widget.MailSnackbar;

public class AttachmentDownloader {
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that initialises this
	 * class. Each message's data bundle is read for downloadTaskKey and filename.
	 */
	private static Handler eventHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			final Bundle b = msg.getData();
			final String downloadTaskKey = b.getString("downloadTaskKey");
			final String filename = b.getString("filename");

			// A message whose key has no entry, for example one arriving after cancelTaskListener
			// removed it, is only logged here, but global listeners below still receive it.
			if (taskListeners.containsKey(downloadTaskKey)) {
				AttachDownloadListener downloadListener;
				switch (msg.what) {
					// terminal events: the task listener is released
					case 1:
					case 2:
					case 3:
					case 6:
					case 8:
						// remove returns the listener, so the terminal event is still delivered
						// once before the key is freed. After that, isDownloading reports false
						// for this task and a new request is no longer treated as a duplicate.
						downloadListener = taskListeners.remove(downloadTaskKey);
						LogUtils.d("AttachmentDownloader", " Event (" + msg.what + ") == OVER " + filename);
						break;
					default:
						// Non-terminal events keep the entry, so the same listener goes on
						// receiving updates.
						downloadListener = taskListeners.get(downloadTaskKey);
						break;
				}

				// Callers may register a null listener; the key still counts as in flight even
				// though nobody is notified.
				if(downloadListener != null)
					downloadListener.onEvent(msg);
			} else {
				LogUtils.d("AttachmentDownloader", "no taskkey:" + downloadTaskKey + " filename:" + filename + " msg.what:" + msg.what);
			}

			// Global listeners see every message, whether or not its task key is known.
			for(AttachDownloadListener listener: globalListeners) {
				listener.onEvent(msg);
			}
		}
	};

	/**
	 * Put into each download and cancel intent so that messages sent on it reach eventHandler.
	 */
	private static Messenger messenger = new Messenger(eventHandler);
	/**
	 * Keys come from AttachmentTask.generateKey for stored attachments and from
	 * URLDownloadTask.generateKey on the download URL for big attachments. containsKey serves both
	 * as the in-flight check and as the duplicate-request check.
	 */
	private static HashMap<String, AttachDownloadListener> taskListeners = new HashMap<String, AttachDownloadListener>();
	private static ArrayList<AttachDownloadListener> globalListeners = new ArrayList<AttachDownloadListener>();

	/**
	 * Removing first keeps a listener from being held twice; re-adding one moves it to the end of
	 * the notification order.
	 */
	public void addGlobalAttachDownloadListener(AttachDownloadListener listener) {
		globalListeners.remove(listener);
		globalListeners.add(listener);
	}

	public void removeGlobalAttachDownloadListener(AttachDownloadListener listener) {
		globalListeners.remove(listener);
	}

	public int getListenerSize() {
		return globalListeners.size();
	}

	/**
	 * Matches are collected first and removed afterwards, because removing from globalListeners
	 * inside the for-each loop would throw ConcurrentModificationException.
	 */
	public void removeAllAttachHListEvent() {
		ArrayList<AttachDownloadListener> removeList = new ArrayList<AttachDownloadListener>();

		for (AttachDownloadListener listener : globalListeners) {
			if (listener instanceof ListAttachmentThumbnailHorizontalAdapter) {
				removeList.add(listener);
			}
		}

		for (AttachDownloadListener listener : removeList) {
			LogUtils.d("AttachmentDownloader","remove listeners:" + listener);
			globalListeners.remove(listener);
		}

		removeList.clear();
	}

	public static AttachmentDownloader getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Holder idiom: the instance is created when getInstance first loads this nested class.
	 */
	static final class InstanceHolder {
		static volatile AttachmentDownloader instance = new AttachmentDownloader();
	}

	/**
	 * Pins the intent to one of two package names according to the application type, then starts
	 * the service through the foreground-service call. With a null activity, only a crash report
	 * is filed and the intent is not sent.
	 */
	private static void startDownloadService(Activity ownerActivity, Intent intent) {
		if(AppProperties.getApplicationType() == ApplicationType.SOL) {
			intent.setPackage("net.daum.android.solmail");
		} else {
			intent.setPackage("net.daum.android.mail");
		}

		if(ownerActivity != null) {
			ContextCompat.startForegroundService(ownerActivity, intent);
		} else {
			LogUtils.makeCrashReport("", new Exception("activity is null"));
		}
	}

	/**
	 * Builds a command 1 intent for a stored attachment. The url extra is added only when given,
	 * as on the cinnamon path in startDownload. The size is cast so the extra is stored as a long.
	 */
	private static void sendDownloadIntent(Activity ownerActivity, SMessage m, DAttachment attachment, String url, boolean useNotification, boolean copySdcard, boolean showToast) {
		LogUtils.d("AttachmentDownloader","download name:" + attachment.getFilename());

		final Intent i = new Intent(ownerActivity, DownloadService.class);
		i.putExtra("command", 1);
		i.putExtra("attachmentId", attachment.getId());
		i.putExtra("messageId", m.getId());
		if(url != null)
			i.putExtra("url", url);
		i.putExtra("messenger", messenger);
		i.putExtra("useNotification", useNotification);
		i.putExtra("copySdcard", copySdcard);
		i.putExtra("showToast", showToast);
		i.putExtra("fileSize", (long) attachment.getSize());

		startDownloadService(ownerActivity, i);
	}

	/**
	 * A null attachment counts as not downloading. Otherwise this is true from the moment
	 * startDownload registers the key until a terminal event or a cancel removes it.
	 */
	public boolean isDownloading(DAttachment attachment) {
		if(attachment == null) {
			return false;
		}
		return taskListeners.containsKey(AttachmentTask.generateKey(attachment));
	}

	/**
	 * The policy is null here, so the network is always checked, and the permission check runs
	 * only when copySdcard is true. preProcess then gets -1 in place of an attachment id, since
	 * this path uses none.
	 */
	public void downloadBigAttachment(final Activity ownerActivity, final SMessage m, final BigAttachment attachment, final boolean useNotification, final boolean copySdcard, final AttachDownloadListener listener) {

		preProcessForDownload(ownerActivity, null, copySdcard, new PreProcessDownloadingPolicy() {
			@Override
			public void onSuccess() {
				if (startBigDownload(ownerActivity, m, attachment, useNotification, copySdcard, listener)) {
					if (listener != null) {
						listener.preProcess(-1L);
					}
				}
			}
			@Override
			public void onFail(PreDownloadErrorCode code) {
				notifyFail(listener, code);
			}
		});
	}

	/**
	 * Keyed by download URL, so a second request for the same URL is refused with
	 * FAIL_DUPLICATION_REQUEST. The showToast extra reuses useNotification.
	 */
	private static boolean startBigDownload(Activity ownerActivity, SMessage m, BigAttachment attachment, boolean useNotification, boolean copySdcard, AttachDownloadListener listener) {
		final String downloadTaskKey = URLDownloadTask.generateKey(attachment.getDownloadUrl());

		if (!taskListeners.containsKey(downloadTaskKey)) {
			taskListeners.put(downloadTaskKey, listener);
			LogUtils.d("AttachmentDownloader", "big download name:" + attachment.getName());

			final Intent i = new Intent(ownerActivity, DownloadService.class);
			i.putExtra("command", 1);
			i.putExtra("url", attachment.getDownloadUrl());
			i.putExtra("filename", attachment.getName());
			i.putExtra("messageId", m.getId());
			i.putExtra("messenger", messenger);
			i.putExtra("showToast", useNotification);
			i.putExtra("useNotification", useNotification);
			i.putExtra("copySdcard", copySdcard);
			i.putExtra("fileSize", attachment.getSize());

			startDownloadService(ownerActivity, i);
			return true;
		}
		LogUtils.e("AttachmentDownloader", "downloading");

		notifyFail(listener, PreDownloadErrorCode.FAIL_DUPLICATION_REQUEST);
		return false;
	}

	/**
	 * An attachment already on the device skips the network check and goes only through the
	 * permission check. Otherwise preProcessForDownload decides the checks from policy and
	 * copySdcard. In both branches the attachment is read again from MessageDAO by id once the
	 * checks pass. If that row is missing, nothing starts and no listener callback is made.
	 */
	public void download(final Activity ownerActivity, final SMessage m, final DAttachment attachment, final boolean useNotification, final boolean copySdcard, final boolean showToast, NetworkCheckPolicy policy, final AttachDownloadListener listener) {
		if(DAttachment.isDownloaded(ownerActivity, attachment)) {
			ReadFragment.permissionCheck(ownerActivity, new PreProcessDownloadingPolicy() {
				@Override
				public void onSuccess() {
					DAttachment successAttach = MessageDAO.getInstance().getAttachment(ownerActivity, attachment.getId());
					if (successAttach != null) {
						if(startDownload(ownerActivity, m, successAttach, useNotification, copySdcard, showToast, listener)) {
							if (listener != null) {
								listener.preProcess(successAttach.getId());
							}
						}
					}
				}
				@Override
				public void onFail(PreDownloadErrorCode code) {
					notifyFail(listener, code);
				}
			});
		} else {
			preProcessForDownload(ownerActivity, policy, copySdcard, new PreProcessDownloadingPolicy() {
				@Override
				public void onSuccess() {
					DAttachment successAttach = MessageDAO.getInstance().getAttachment(ownerActivity, attachment.getId());
					if (successAttach != null) {
						if(startDownload(ownerActivity, m, successAttach, useNotification, copySdcard, showToast, listener)) {
							if (listener != null) {
								listener.preProcess(successAttach.getId());
							}
						}
					}
				}
				@Override
				public void onFail(PreDownloadErrorCode code) {
					notifyFail(listener, code);
				}
			});
		}
	}

	/**
	 * Returns true only when an intent was sent. A repeat request for a key already in flight
	 * fails without touching the existing entry. Every other failure path removes the entry it
	 * just added, so a later retry is not mistaken for a duplicate.
	 */
	private static boolean startDownload(Activity ownerActivity, final SMessage m, final DAttachment attachment, final boolean useNotification, final boolean copySdcard, final boolean showToast, final AttachDownloadListener listener) {
		final String downloadTaskKey = AttachmentTask.generateKey(attachment);

		LogUtils.i("AttachmentDownloader", "downloadAttachment:" + attachment.getFilename() + " attachment:" + attachment + " key:" + downloadTaskKey);

		if (!taskListeners.containsKey(downloadTaskKey)) {
			taskListeners.put(downloadTaskKey, listener);
			Account ac = AccountManager.getInstance().getAccount(attachment.getAccountId());

			if (m != null) {
				// For accounts where isIncomingCinnamon is true, the download URL is built here
				// and passed on. If building it throws, the key is released and FAIL_UNKNOWN is
				// reported.
				if (ac.isIncomingCinnamon()) {
					try {
						String url = DAttachment.getCinnamonUrl(ownerActivity, ac, m, attachment);

						LogUtils.i("AttachmentDownloader", "[cinnamon download] url:" + url);
						sendDownloadIntent(ownerActivity, m, attachment, url, useNotification, copySdcard, showToast);
					} catch (Exception e) {
						LogUtils.exception("download fail reason:" + e.getMessage(), e);
						taskListeners.remove(downloadTaskKey);
						notifyFail(listener, PreDownloadErrorCode.FAIL_UNKNOWN);
						return false;
					}
				} else {
					sendDownloadIntent(ownerActivity, m, attachment, null, useNotification, copySdcard, showToast);
				}
				return true;
			} else {
				taskListeners.remove(downloadTaskKey);
				notifyFail(listener, PreDownloadErrorCode.FAIL_UNKNOWN);
				LogUtils.e("AttachmentDownloader", "message is null" + downloadTaskKey);
			}
		} else {
			notifyFail(listener, PreDownloadErrorCode.FAIL_DUPLICATION_REQUEST);
			LogUtils.e("AttachmentDownloader", attachment.getFilename() + " is Already Downloading key:" + downloadTaskKey);
		}
		return false;
	}

	/**
	 * A null policy means the network is checked; only a non-null policy whose isNeedNetworkCheck
	 * returns false skips the check, as in _downloadAll. checkPermission decides whether
	 * ReadFragment.permissionCheck drives preProcessPolicy or onSuccess is called directly.
	 */
	public void preProcessForDownload(final Activity ownerActivity, final NetworkCheckPolicy policy, final boolean checkPermission, final PreProcessDownloadingPolicy preProcessPolicy) {
		if(policy != null && !policy.isNeedNetworkCheck()) {
			if (checkPermission) {
				ReadFragment.permissionCheck(ownerActivity, preProcessPolicy);
			} else {
				preProcessPolicy.onSuccess();
			}
		} else {
			NetworkUtils.checkNetwork(ownerActivity, code -> {
				onNetworkChecked(checkPermission, ownerActivity, preProcessPolicy, code);
			});
		}
	}

	/**
	 * SUCCESS continues exactly like the no-check branch above. NO_NETWORK also shows a snackbar
	 * before failing, and CANCEL fails without any message. A code with no case here calls neither
	 * onSuccess nor onFail.
	 */
	private static void onNetworkChecked(final boolean checkPermission,final Activity ownerActivity, final PreProcessDownloadingPolicy preProcessPolicy, NetworkUtils.NetworkCode code) {
		switch (code) {
			case SUCCESS:
				if(checkPermission) {
					ReadFragment.permissionCheck(ownerActivity, preProcessPolicy);
				} else {
					preProcessPolicy.onSuccess();
				}
				break;
			case NO_NETWORK:
				MailSnackbar.getInstance().snackbar(ownerActivity, ownerActivity.getString(R.string.error_network), null, 1, null).show();
				preProcessPolicy.onFail(PreDownloadErrorCode.FAIL_NO_NETWORK);
				break;
			case CANCEL:
				preProcessPolicy.onFail(PreDownloadErrorCode.FAIL_CANCEL);
				break;
		}
	};

	/**
	 * Inline image requests register no listener and send no messenger, so they never appear in
	 * taskListeners and isDownloading never reports them.
	 */
	public void InlineImageDownload(Activity ownerActivity, SMessage m, String url) {
		Intent i = new Intent(ownerActivity, DownloadService.class);
		i.putExtra("command", 1);
		i.putExtra("url", url);
		i.putExtra("messageId", m.getId());
		i.putExtra("showToast", true);

		startDownloadService(ownerActivity, i);
	}

	/**
	 * Same as the overload above, but it also passes the attachment id.
	 */
	public void InlineImageDownload(Activity ownerActivity, SMessage m, long attachmentId, String url) {
		Intent i = new Intent(ownerActivity, DownloadService.class);
		i.putExtra("command", 1);
		i.putExtra("attachmentId", attachmentId);
		i.putExtra("url", url);
		i.putExtra("messageId", m.getId());
		i.putExtra("showToast", true);

		startDownloadService(ownerActivity, i);
	}

	/**
	 * Delivers event 6 to the removed listener straight away. eventHandler also treats 6 as
	 * terminal, and DownloadListener turns it into FAIL_UNKNOWN. The message carries no message or
	 * attachment ids.
	 */
	private static void cancelTaskListener(final String key) {
		AttachDownloadListener listener = taskListeners.remove(key);
		if(listener != null) {
			Message message = new Message();
			message.what = 6;
			listener.onEvent(message);
		}
	}

	/**
	 * The listener is released before the cancel command reaches the service. Later service events
	 * for this key are therefore only logged by eventHandler and passed to the global listeners.
	 */
	public void cancelAttachDownload(Activity ownerActivity, SMessage m, DAttachment attachment) {
		LogUtils.d("AttachmentDownloader","cancelAttachDownload name:" + attachment.getFilename());
		final String downloadTaskKey = AttachmentTask.generateKey(attachment);
		cancelTaskListener(downloadTaskKey);

		final Intent i = new Intent(ownerActivity, DownloadService.class);
		i.putExtra("command", 2);
		i.putExtra("attachmentId", attachment.getId());
		i.putExtra("messageId", m.getId());
		i.putExtra("messenger", messenger);

		startDownloadService(ownerActivity, i);
	}

	/**
	 * Big-attachment variant keyed by download URL; the file name is sent as well.
	 */
	public void cancelBigAttachDownload(Activity ownerActivity, SMessage m, BigAttachment attachment) {
		LogUtils.d("AttachmentDownloader","cancelBigAttachDownload name:" + attachment.getName());
		final String downloadTaskKey = URLDownloadTask.generateKey(attachment.getDownloadUrl());
		cancelTaskListener(downloadTaskKey);

		final Intent i = new Intent(ownerActivity, DownloadService.class);
		i.putExtra("command", 2);
		i.putExtra("url", attachment.getDownloadUrl());
		i.putExtra("filename", attachment.getName());
		i.putExtra("messageId", m.getId());
		i.putExtra("messenger", messenger);

		startDownloadService(ownerActivity, i);
	}

	public enum PreDownloadErrorCode {
		FAIL_CANCEL,
		FAIL_NO_NETWORK,
		FAIL_PERMISSION,
		FAIL_BAD_NETWORK,
		FAIL_UNKNOWN,
		FAIL_DUPLICATION_REQUEST,
		FAIL_STORAGE
	};

	private static void notifyFail(AttachDownloadListener listener, PreDownloadErrorCode errorCode) {
		if (listener != null) {
			listener.onFail(errorCode);
		}
	}

	/**
	 * preProcessForDownload calls onSuccess once every required check has passed, or onFail with
	 * the code of the check that failed.
	 */
	public interface PreProcessDownloadingPolicy {
		public void onSuccess();
		public void onFail(PreDownloadErrorCode errorCode);
	}

	/**
	 * Returning false skips the network check; a null policy always checks.
	 */
	public interface NetworkCheckPolicy {
		public boolean isNeedNetworkCheck();
	}

	/**
	 * Folds service events into two callbacks. Event 1 goes to successProcess, events 2, 3, 6 and
	 * 8 go to failProcess with FAIL_UNKNOWN, and other events are ignored. Precheck failures pass
	 * their own code through.
	 */
	public static abstract class DownloadListener implements AttachDownloadListener {
		@Override
		public void onEvent(Message msg) {
			switch (msg.what) {
				case 1:
					successProcess(msg);
					break;
				case 2:
				case 3:
				case 6:
				case 8:
					failProcess(PreDownloadErrorCode.FAIL_UNKNOWN);
					break;
				default:
					break;
			}
		}

		@Override
		public void onFail(PreDownloadErrorCode errorCode) {
			failProcess(errorCode);
		}

		@Override
		public void preProcess(long attachmendId) {
		}

		protected abstract void successProcess(Message msg);
		protected abstract void failProcess(PreDownloadErrorCode errorCode);
	}

	/**
	 * Forwards events and failures to a delegate that may be null. Subclasses override single
	 * callbacks and must call the delegate themselves to keep forwarding.
	 */
	public static abstract class DownloadListenerIntercepter implements AttachDownloadListener {
		AttachDownloadListener delegate;

		public DownloadListenerIntercepter(AttachDownloadListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onEvent(Message msg) {
			if(delegate != null)
				delegate.onEvent(msg);
		}

		@Override
		public void onFail(PreDownloadErrorCode errorCode) {
			if(delegate != null)
				delegate.onFail(errorCode);
		}
	}
}
