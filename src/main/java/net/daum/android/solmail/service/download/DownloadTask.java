/*
 * Base class for one download job, holding its key, notification id, reporting targets and the
 * stop and timeout controls that subclasses use. Subclasses report events through sendMessage,
 * which gives the same code and bundle to the client messenger, the listener and the service
 * handler. run records the executing thread so that stop(true) can interrupt it, and every stop
 * also cancels the timeout and closes dnIsStream. refreshTimeout arms a 35-second watchdog on the
 * application handler, and it calls abortOnTimeout unless the watchdog is re-armed or removed
 * first.
 */
package net.daum.android.solmail.service.download;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.android.solmail.notification.item.NotificationItem;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.mf.common.BuildSettings;

import org.apache.commons.lang.math.RandomUtils;

public abstract class DownloadTask implements Runnable  {

	protected static final String TAG = "DownloadTask";
	
	protected final Context mContext;
	protected final Handler mHandler;
    protected boolean useNotification;
    protected boolean copySdcard;
    protected boolean isSilentError;
    protected boolean isShowToast;
    /**
     * Set by handleTimeout before abortOnTimeout runs, so subclasses can tell a timeout from a
     * user stop.
     */
    protected boolean isTimeout;
	/**
	 * Shared by all tasks and seeded from 0 to 999, so notification ids differ between runs.
	 */
	static AtomicInteger notiIdCounter = new AtomicInteger(RandomUtils.nextInt(1000));
	protected final int mNotiId;
	
	protected Messenger mMessenger;
	protected final AttachDownloadListener mListener;
	private final String key;
	/**
	 * Closed and cleared by forceStopInputStream on every stop and on timeout handling paths that
	 * call it.
	 */
	protected InputStream dnIsStream;
	protected Thread mCurrentThread;
	/**
	 * Becomes true only when stop(true) actually finds a thread to interrupt.
	 */
	protected boolean mInterrupt = false;
	
	/**
	 * Kept as a single instance so that removeCallbacks can match it.
	 */
	Runnable timeoutTask = () -> DownloadTask.this.handleTimeout();
	
	public DownloadTask(String key, Context context, Handler handler, Messenger messenger, AttachDownloadListener listener) {
		this.key = key;
		mContext = context;
        mHandler = handler;
        mMessenger = messenger;
        mListener = listener;
        mInterrupt = false;
        isSilentError = false;
        // Example: a counter value of 523 becomes 524, giving 524 % 10000 + 10000 = 10524. Ids
        // therefore fall between 10000 and 19999 and never equal the 9998 placeholder.
        mNotiId = notiIdCounter.addAndGet(1)%10000 + 10000;
    }

	public void setMessenger(Messenger messenger) {
	    mMessenger = messenger;
	}

	/**
	 * Send Message
	 * 
	 * messenger, listener, handler 에 각각 메시지를 전달한다.
	 * @param what
	 * @param data
	 */
	protected void sendMessage(int what, Bundle data) {

		// Each target gets its own Message because a Message can be delivered only once. Only the
		// handler copy carries this task in obj, which DownloadService compares by identity to
		// decide whether a terminal message still belongs to the key's current task.
		if (mMessenger == null) {
			LogUtils.e(TAG,"messenger is null");
		} else {
			Message msg = Message.obtain(null, what);
			if (data != null ) {
				msg.setData(data);
			}

			try {
				// A messenger whose binder has died is skipped without sending.
				if ( mMessenger != null 
		                && mMessenger.getBinder().isBinderAlive() ) {
					mMessenger.send(msg);
				}
			} catch (DeadObjectException e) {
				LogUtils.makeCrashReport("Binder Dead", e);
			} catch (Throwable e) {
				LogUtils.makeCrashReport(TAG, "Fail to send message", e);
			}
		}

		if( mListener != null ) {
			Message msg = Message.obtain(null, what);
			if (data != null ) {
                msg.setData(data);
            }
			mListener.onEvent( msg );
		}

		if( mHandler == null ) {
			LogUtils.e(TAG,"handler is null");
		} else {
			Message msg = Message.obtain(null, what);
			if (data != null ) {
                msg.setData(data);
            }
			msg.obj = this;
			try {
				mHandler.sendMessage( msg );
			} catch (Throwable e) {
				LogUtils.makeCrashReport(TAG, "Fail to send message", e);
			}
		}
		LogUtils.v(TAG, "download event send what:"+what + " data:" + ((data != null) ? data.toString() : ""));
	}


	/**
	 * Inside DownloadService, updates go through the service's foreground bookkeeping. Elsewhere
	 * they are posted directly on the application handler, and the 9998 placeholder is never
	 * shown.
	 */
	protected void notifyNotification(final int notiId, final NotificationItem noti, final boolean ongoing) {
        if (mContext != null && mContext instanceof DownloadService) {
            DownloadService dservice = (DownloadService) mContext;
            dservice.notifyNotification(notiId, noti, ongoing);
        } else {
            if(notiId != 9998) {
                MailApplication.getInstance().getApplicationHandler().post(()->DownloadTask.this.showNotification(ongoing, notiId, noti));
            }
        }
    }

    private void showNotification(boolean ongoing, int notiId, NotificationItem noti) {
        if (ongoing) {
            NotificationHelperFactory.create().notifyOnGoing(mContext, notiId, noti);
        } else {
            NotificationHelperFactory.create().notify(mContext, notiId, noti);
        }
    }

    protected void stopNotification(final int notiId) {
		// The cancel is posted to the application handler and then follows the same
		// service-or-direct split as notifyNotification.
		MailApplication.getInstance().getApplicationHandler().post(()->DownloadTask.this.cancelNotificationById(notiId));
	}

    private void cancelNotificationById(int notiId) {
        if (mContext != null && mContext instanceof DownloadService) {
            DownloadService dservice = (DownloadService) mContext;
            dservice.cancelNotification(notiId);
        } else {
			NotificationHelperFactory.create().cancel(mContext, notiId);
        }
    }

    /**
     * File.mkdirs also returns false when the directory already exists.
     */
    protected boolean makeDirs(String path) {
        File file = new File(path);
        return file.mkdirs();
    }

	
	public String getKey() {
		return key;
	}
	
	/**
	 * The field is cleared in finally, so a failing close still leaves no stream to close a second
	 * time.
	 */
	protected void forceStopInputStream() {
		if( dnIsStream != null) {
			try {
				dnIsStream.close();
			} catch (Exception e) {
				LogUtils.exception("download timeout io close exception", e);
			} finally {
				dnIsStream = null;
			}
		}
	}
	
	/**
	 * stop with interrupt
	 */
	public void stop() {
		stop(true);
	}

	/**
	 * stop(false) does not interrupt; it only drops the watchdog and closes the stream.
	 */
	public void stop(boolean cancel) {
		if( cancel ) {
			if(mCurrentThread != null) {
				mInterrupt = true;
				mCurrentThread.interrupt();
			}
		}
		removeTimeout();
		forceStopInputStream();
	}

    public void setUseNotification(boolean useNotification) {
        this.useNotification = useNotification;
    }

    public void setCopySdcard(boolean copySdcard) {
        this.copySdcard = copySdcard;
    }

    public void setShowToast(final boolean showToast){
        this.isShowToast = showToast;
    }

    public void setSilentError(final boolean isSilentError){
        this.isSilentError = isSilentError;
    }

    public abstract void setFileSize(long filesize) ;
	
    abstract void abortOnTimeout();
    
	/**
	 * Runs on the application handler's thread, not on the download thread.
	 */
	private void handleTimeout() {
		LogUtils.e(TAG, "timeout download ");
		isTimeout = true;
		abortOnTimeout();
	}
	
    /**
     * refresh timeout task
     */
	protected void refreshTimeout() {
		// Removing before posting leaves exactly one pending watchdog, so each call restarts the
		// full 35 seconds.
		Handler applicationHandler = MailApplication.getInstance().getApplicationHandler();
		applicationHandler.removeCallbacks(timeoutTask);
		applicationHandler.postDelayed(timeoutTask, 35 * 1000);
	}

    /**
     * remove timeout task
     */
	protected void removeTimeout() {
		Handler applicationHandler = MailApplication.getInstance().getApplicationHandler();
		applicationHandler.removeCallbacks(timeoutTask);
	}

	@Override
	public void run() {
		mCurrentThread = Thread.currentThread();
	}
	
	/**
	 * An empty path fails at once, and a missing directory is created, with an unwritable result
	 * still failing the canWrite check. For a positive size the file plus 150 MB must fit: 10 MB
	 * needs more than 10485760 + 157286400 = 167772160 usable bytes. A size of 0 or less skips the
	 * space check.
	 */
	protected boolean checkDiskAvailable(String filePath, long fileSize) {
        if ( !SStringUtils.isEmpty(filePath) ) {

            File av = new File(filePath);
            if (!av.exists()) {
                LogUtils.e(TAG, "[attachment] mkdir " + filePath);
                av.mkdirs();
            }
            if (!av.canWrite()) {
                LogUtils.e(TAG, "[attachment] canWrite fail:" + av.getAbsolutePath() + " exist:" + av.exists());
                return false;
            } else {
                if (BuildSettings.getInstance().isDebug()) {
                    LogUtils.v(TAG, "[attachment] free:" + av.getUsableSpace() + " write:" + (fileSize * 1.2f));
                }
                if (fileSize > 0) {
                    long size = fileSize + 150l * 1024 * 1024;
                    if ((size) >= av.getUsableSpace()) {
                        LogUtils.e(TAG, "[attachment] free:" + (av.getUsableSpace() / 1024f / 1024) + "mb write:" + (fileSize * 1.2f / 1023) + "kb");
                        return false;
                    }
                }
            }
        } else {
            return false;
        }

		return true;
	}

    public int getNotiId() {
        return mNotiId;
    }
}
