/*
 * Runs one account's mail sync on its own thread and reports the outcome to clients as an
 * android.os.Message whose what code marks success, failure, auth error, maintenance or cancel.
 * run waits up to five seconds for connectivity, creates a sync manager, calls the subclass's
 * sync, and maps each exception type to a reply code with side effects such as auth-failure
 * notifications and refused-connection counts. The four setters must be called before start, since
 * run uses their values without null checks. Cleanup destroys the manager under the thread lock
 * and, unless the run was canceled, removes this thread's bundle from the thread manager.
 */
package net.daum.android.solmail.sync.thread;

import android.accounts.AuthenticatorException;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.AuthenticationFailedException;
import javax.mail.FolderOpenFailedException;
import javax.mail.MessagingException;
import javax.mail.NoPasswordException;
import javax.mail.NoUsernameException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.api.DaumMailAPI;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.exception.HomeServerException;
import net.daum.android.solmail.exception.IgnoreHistoryException;
import net.daum.android.solmail.factory.SyncManagerFactory;
import net.daum.android.solmail.imap.IMAPSyncManager;
import net.daum.android.solmail.imap.SyncManager;
import net.daum.android.solmail.imap.SyncModel;
import net.daum.android.solmail.listener.OnMessageListener;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountSettings;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.daum.DaumMaintenanceInfo;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.android.solmail.notification.item.AuthFailNotificationItem;
import net.daum.android.solmail.service.MailConnectivityManager;
import net.daum.android.solmail.service.MessengerManager;
import net.daum.android.solmail.sync.DetectRestrictedBackgroundData;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.mf.common.BuildSettings;

public abstract class SyncThread extends Thread {

    /**
     * Bundle key for the maintenance notice text, sent only with reply code 518.
     */
    public static final String KEY_MAINTANANCE_MSG = "keyMaintainance";
    protected static final String TAG = "SyncThread";
    /**
     * The request bundle becomes the reply's data and is the key used to remove this thread from
     * the thread manager.
     */
    protected final Bundle mBundle;
    protected Context mContext;
    protected final Account mAccount;
    protected final SyncModel mModel;
    protected SyncManager manager;
    /**
     * Created with no looper argument, so the thread that constructs this object must have a
     * Looper.
     */
    protected Handler mHandler = new Handler();
    protected Object mSyncHistoryLock;
    /**
     * Monitor held for the whole final cleanup, so manager teardown and list removal are
     * serialized with other holders of the same lock.
     */
    protected Object mSyncThreadLock;
    protected MessengerManager mMessengerManager;
    /**
     * Set by the connectivity timeout or by outside callers. Once it is true, sync is skipped and
     * the thread is not removed from the manager list.
     */
    private boolean canceled = false;
    private MailConnectivityManager connectivityManager;
    /**
     * Cancels the run if connectivity is not found within 5000 ms. It is cancelled both after the
     * wait and in the outer finally.
     */
    private final Timer timeoutTimer = new Timer();
    protected SyncThreadManager mSyncThreadManager;// Sync가 끝나면 목록에서
                                                   // 삭제할 때 사용

    public SyncThread(Context context, String name, Bundle bundle, SyncModel model,
            Account account) {
        super(name);
        this.mContext = context;
        this.mBundle = bundle;
        this.mModel = model;
        this.mAccount = account;

        LogUtils.i(
                SyncThreadManager.TAG,
                new StringBuilder("create syncThread : ")
                        .append(account != null ? account.getEmail() : "").append(", model : ")
                        .append(model).toString());
    }

    public void setSyncHistoryLock(Object obj) {
        mSyncHistoryLock = obj;
    }

    public void setSyncThreadLock(Object obj) {
        mSyncThreadLock = obj;
    }

    public void setMessengerManager(MessengerManager mgr) {
        mMessengerManager = mgr;
    }

    public void setSyncThreadManager(SyncThreadManager manager) {
        mSyncThreadManager = manager;
    }

    private static void logSyncFinish() {
        LogUtils.i(SyncThreadManager.TAG, Thread.currentThread().getName() + " SYNC FINISH");
    }

    /**
     * Resets the restricted-background refusal count only when the device is off Wi-Fi and the app
     * is not in the foreground. This is the same condition under which refusals are counted in
     * run.
     */
    private void resetRestrictedBackgroundCount() {
        if (!NetworkUtils.isWifiConnected(mContext)) {
            if (!ActivityUtils.isAppForegroundRunning(MailApplication.getInstance())) {
                DetectRestrictedBackgroundData.getInstance().resetRefuseCount();
            }

        }
    }

    @Override
    public void run() {
        try {
            // With no account nothing is synced, but the outer finally still runs its cleanup.
            if (mAccount == null) {
                return;
            }
            LogUtils.i(SyncThreadManager.TAG, Thread.currentThread().getName() + " SYNC START");

            connectivityManager = new MailConnectivityManager(mContext, "SyncThread");
            // If the wait lasts over 5000 ms, this task ends it and marks the thread canceled. The
            // sync below is then skipped and a 520 cancel reply is sent instead.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    connectivityManager.stopWait();
                    setCanceled(true);
                }
            }, 5000);
            connectivityManager.waitForConnectivity();
            timeoutTimer.cancel();
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // The reply carries the request bundle as its data; only the maintenance path below
            // replaces it.
            Message replyMsg = Message.obtain();
            replyMsg.setData(mBundle);

            // Push threads neither acquire nor release the wake lock.
            boolean isPushSyncThread = this instanceof IMAPPushSyncThread;

            if (!isCanceled()) {
                // 513 is the starting code, and any catch branch that runs overwrites it.
                replyMsg.what = 513;
                try {
                    if (!isPushSyncThread) {
                        connectivityManager.acquireWakeLock();
                    }

                    manager = SyncManagerFactory.create(mContext.getApplicationContext(), mAccount,
                            this, getImapConnectMode());
                    // Each message from the manager is copied with Message.obtain before
                    // forwarding, so clients receive a separate object from the one the manager
                    // passed in.
                    manager.addListener(new OnMessageListener() {
                        @Override
                        public final void onMessageReceive(Message msg) {
                            Message m = Message.obtain(msg);
                            mMessengerManager.sendToClients(m);
                        }
                    });

                    sync();

                    AccountSettings temp = new AccountSettings(mAccount);
                    temp.setLastSyncTime(System.currentTimeMillis());
                    LogUtils.d("SyncThread", mAccount.getDisplayName() + " SyncComplete : "
                            + System.currentTimeMillis());
                    // Clears the auth-failure notification, whose id is the account id plus 15000.
                    // The auth branch below notifies with the same id.
                    NotificationHelperFactory.create().cancel(mContext.getApplicationContext(),
                            (int) mAccount.getId() + 15000);

                    // In debug builds, a crash report records a recovery when the previous run
                    // left exactly one counted auth failure.
                    if (BuildSettings.getInstance().isDebug()
                            && mAccount.getSettings().getAuthFailCount() == 1) {
                        LogUtils.makeCrashReport("Auth is recovered " + mAccount.getEmail(),
                                new RuntimeException("Auth is Recovered"));
                    }
                    // Success zeroes the count, so the next auth failure is again handled as a
                    // first, silent one.
                    mAccount.getSettings().setAuthFailCount(0);
                    resetRestrictedBackgroundCount();
                } catch (FolderOpenFailedException e) {
                    LogUtils.w(TAG, "FolderOpenFailedException", e);
                    replyMsg.what = 519;
                } catch (MessagingException e) {
                    // Online state matters only in the authentication branch, where offline
                    // failures become plain 519 replies and are not counted.
                    boolean isOnline = NetworkUtils.checkInternetConnection(mContext
                            .getApplicationContext());
                    if (e instanceof NoUsernameException) {
                        LogUtils.w(TAG, "NoUsernameException || NoPasswordException", e);
                        replyMsg.what = 519;
                    } else if (e instanceof NoPasswordException) {
                        LogUtils.w(TAG, "NoUsernameException || NoPasswordException", e);
                        replyMsg.what = 519;
                    } else if (mAccount.isGmail() && e.getMessage() != null
                            && e.getMessage().toLowerCase(Locale.ENGLISH)
                                    .contains("too many simultaneous connections")) {
                        // The Gmail connection-limit error is found by a case-insensitive match on
                        // the exception text, and it is reported as a plain failure.
                        LogUtils.w(TAG, "Gmail exception 'too many simultaneous connections' ");
                        replyMsg.what = 519;
                    } else if (e instanceof AuthenticationFailedException) {
                        if (!isOnline) {
                            replyMsg.what = 519;
                        } else {
                            IMAPSyncManager.clearPool(mAccount);
                            // count is the value before this failure is added. For example, a
                            // stored 0 becomes 1 and takes the silent branch, while a stored 1
                            // becomes 2 and may notify.
                            int count = mAccount.getSettings().getAuthFailCount();
                            LogUtils.w(TAG,
                                    "AuthenticationFailedException count:" + count + " email:"
                                            + mAccount.getEmail());
                            mAccount.getSettings().setAuthFailCount(count + 1);
                            // errorMsg is written into the reply data, which is the request bundle
                            // itself. It is added even when the code is later lowered to 519.
                            replyMsg.getData().putString("errorMsg", e.getMessage());
                            replyMsg.what = 516;

                            if (count <= 0) {
                                // 첫 인증 실패는 노티 없이 일반 실패로 처리한다.
                                replyMsg.what = 519;
                            } else {

                                long lastAutoLoginSuccessTime = mAccount.getSettings()
                                        .getAutoLoginSuccessTime();
                                long currentTime = System.currentTimeMillis();
                                // 마지막 에러 노티 후 2시간이 지났을 때만 다시 노티한다.
                                long lastNotiTime = PreferenceUtils.getLongSharedPreference(
                                        mContext, "errorNotiTime" + (int) mAccount.getId(), 0);
                                // lastNotiTime is read from the preference "errorNotiTime" plus
                                // the account id, and a missing value reads as 0, so the first
                                // notification always passes. diff must exceed 7,200,000 ms;
                                // exactly two hours is not enough.
                                long diff = currentTime - lastNotiTime;
                                if (diff > 2 * 60 * 60 * 1000) {

                                    NotificationHelperFactory.create().notify(
                                            mContext.getApplicationContext(),
                                            (int) mAccount.getId()
                                                    + 15000,
                                            new AuthFailNotificationItem(mContext
                                                    .getApplicationContext(), mAccount,
                                                    R.string.error_auth_account_noti_message));

                                    // The time is stored only when a notification is shown, so
                                    // failures that are held back do not push the next notice
                                    // further out.
                                    PreferenceUtils.putSharedPreference(mContext, "errorNotiTime"
                                            + (int) mAccount.getId(), currentTime);

                                    // Detailed logs are written only for counts below 30.
                                    // tokenValidTime is the hours since the last auto-login
                                    // success; for example, 5,400,000 ms prints 1.50.
                                    if (count < 30) {
                                        LogUtils.e(
                                                TAG,
                                                "AuthenticationFailedException count:"
                                                        + count
                                                        + " email:"
                                                        + mAccount.getEmail()
                                                        + " tokenValidTime:"
                                                        + String.format(
                                                                "%.2f",
                                                                ((System.currentTimeMillis() - lastAutoLoginSuccessTime) / 1000.0 / 60.0 / 60.0)),
                                                new AuthenticatorException(e.getMessage()));
                                        FileLogUtil
                                                .writeToFile(
                                                        TAG,
                                                        "AuthenticationFailedException count:"
                                                                + count
                                                                + " email:"
                                                                + mAccount.getEmail()
                                                                + " tokenValidTime:"
                                                                + String.format(
                                                                        "%.2f",
                                                                        ((System.currentTimeMillis() - lastAutoLoginSuccessTime) / 1000.0 / 60.0 / 60.0)
                                                                ));
                                    }
                                } else {
                                    LogUtils.d(TAG, "NOTI Pendinged");
                                }
                            }
                        }
                        // Every authentication failure, online or offline, resets the refusal
                        // count.
                        resetRestrictedBackgroundCount();
                    } else if (e.getMessage() != null
                            && e.getMessage().toLowerCase(Locale.ENGLISH)
                                    .contains("host is unresolved")
                            || e.getCause() != null
                            && e.getCause().getMessage() != null
                            && e.getCause().getMessage().toLowerCase(Locale.ENGLISH)
                                    .contains("host is unresolved")) {

                        // Because && binds tighter than ||, this branch matches "host is
                        // unresolved" in either the exception's own message or its cause's
                        // message.
                        replyMsg.what = 519;
                    } else {
                        // Exceptions that isSkipException accepts are logged at a lower level. A
                        // refused connection made off Wi-Fi with the app in the background adds to
                        // the restricted-background refusal count, which the reset calls in this
                        // method clear.
                        if (NetworkUtils.isSkipException(e)) {
                            if (DetectRestrictedBackgroundData.isConnectionRefused(e)) {
                                LogUtils.e("DetectRestrictedBackgroundData",
                                        "it is Connection Refused");
                                if (!NetworkUtils.isWifiConnected(mContext)) {
                                    if (!ActivityUtils.isAppForegroundRunning(MailApplication
                                            .getInstance())) {
                                        DetectRestrictedBackgroundData.getInstance().addRefuseCount();
                                    }
                                }
                            } else {
                                String me = Log.getStackTraceString(e);
                                LogUtils.w(TAG, "unknown exception me:" + me);
                            }
                        } else {
                            LogUtils.e(TAG, "unknown exception", e);
                        }

                        // Every path through this catch-all branch replies with 519.
                        replyMsg.what = 519;
                    }
                } catch (IllegalStateException e) {
                    LogUtils.w(TAG, "IllegalStateException", e);
                    replyMsg.what = 519;

                } catch (HistoryException e) {
                    // The refusal count is reset before the reply code is chosen.
                    resetRestrictedBackgroundCount();
                    LogUtils.w(TAG, "HistoryException", e);
                    if (e instanceof IgnoreHistoryException) {
                        replyMsg.what = 519;
                    } else {
                        replyMsg.what = 519;
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, "Throwable", e);
                    // For Daum accounts the maintenance API is queried. A notice is thrown as
                    // HomeServerException and caught just below, which sets 518 and replaces the
                    // reply data with a bundle holding only the notice under KEY_MAINTANANCE_MSG.
                    // Any other error during the check gives 515.
                    if (mAccount.getServiceProvider() == MailServiceProvider.DAUM) {
                        try {
                            DaumMaintenanceInfo info = DaumMailAPI.getInstance().getMaintenanceInfo(
                                    mAccount);
                            if (info != null && info.getNotice() != null) {
                                resetRestrictedBackgroundCount();
                                throw new HomeServerException(531, "점검안내", info.getNotice()
                                        .getTime());
                            }
                        } catch (HomeServerException he) {
                            LogUtils.e(TAG, he);
                            replyMsg.what = 518;
                            Bundle bData = new Bundle();
                            bData.putString(KEY_MAINTANANCE_MSG, he.getMailMessage());
                            replyMsg.setData(bData);

                        } catch (Throwable e2) {
                            LogUtils.w(TAG, e2.toString(), e2);
                            replyMsg.what = 515;
                        }
                    } else {
                        replyMsg.what = 515;
                    }
                } finally {
                    // The wake lock is released under the same push-thread test as the acquire
                    // above.
                    if (!isPushSyncThread) {
                        connectivityManager.releaseWakeLock();
                    }
                    if (connectivityManager != null) {
                        connectivityManager.unregister();
                    }
                    // Each run that was not canceled sends its reply here, after connectivity
                    // cleanup.
                    mMessengerManager.sendToClients(replyMsg);
                }
            } else {
                // A canceled run sends code 520 and never creates a manager or calls sync.
                cancelSync(replyMsg);
                LogUtils.w(TAG, "## CANCEL ##");
                LogUtils.i(SyncThreadManager.TAG, Thread.currentThread().getName()
                        + " SYNC FINISH - CANCEL");
            }
        } finally {
            // Runs on every exit, including the early return for a null account.
            timeoutTimer.cancel();
            logSyncFinish();
            synchronized (mSyncThreadLock) {
                // unregister may run a second time here after the inner finally already called it.
                if (connectivityManager != null) {
                    connectivityManager.unregister();
                }
                // Errors from destroy are ignored, including the case where no manager was created
                // because the run was canceled or had no account.
                try {
                    manager.destroy();
                } catch (Exception e) {}

                manager = null;
                LogUtils.d(TAG, "destroy manager, syncThread : " + this);

                // cancel 이 아니어야 remove 함
                if (!isCanceled()) {
                    mSyncThreadManager.remove(mBundle);
                }

                // The account's counts are refreshed after every run, whether it succeeded or not.
                MailApplication.getInstance().updateCount(mAccount);
            }
        }
    }

    /**
     * Stores the id of the newest non-trash message as the account's notification point. Nothing
     * changes when the account has no such message.
     */
    protected void updateNotiPoint() {
        SMessage mgs = MessageDAO.getInstance().getLastestMessageByAccountExceptTrash(mContext,
                mAccount.getId());

        if (mgs != null) {
            mAccount.getSettings().setCurrentNotiPoint(mgs.getId());
        }

    }

    /**
     * Subclass work. The MessagingException and HistoryException types it throws are turned into
     * reply codes by run.
     */
    protected abstract void sync() throws MessagingException, IgnoreHistoryException;

    protected abstract void updateWidget();

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Sends the reply with code 520 and leaves its data as the request bundle. Subclasses may
     * override this.
     */
    protected void cancelSync(Message msg) {
        msg.what = 520;
        mMessengerManager.sendToClients(msg);
    }

    /**
     * Reads net.dns1 to net.dns4 through reflection on the hidden SystemProperties class and joins
     * the non-empty values as "[value]," pieces; two servers give "[a],[b],". It returns an empty
     * string when none are set and null when a reflection step fails.
     */
    public String getDNSInfo() {
        try {
            Class<?> SystemPropertiesClass = Class
                    .forName("android.os.SystemProperties");
            Method getMethod = SystemPropertiesClass.getMethod("get", new Class[] {
                String.class
            });
            String dns[] = new String[4];
            dns[0] = (String) getMethod.invoke(null, new Object[] {
                "net.dns1"
            });
            dns[1] = (String) getMethod.invoke(null, new Object[] {
                "net.dns2"
            });
            dns[2] = (String) getMethod.invoke(null, new Object[] {
                "net.dns3"
            });
            dns[3] = (String) getMethod.invoke(null, new Object[] {
                "net.dns4"
            });
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < dns.length; i++) {
                if (dns[i] != null && !"".equals(dns[i])) {
                    sb.append("[" + dns[i] + "],");
                }
            }
            return sb.toString();
        } catch (ClassNotFoundException cne) {
            LogUtils.w(TAG, "getDNSInfo/No SystemProperties", null);
        } catch (NoSuchMethodException nme) {
            LogUtils.w(TAG, "getDNSInfo/NoSuchMethodException", null);
        } catch (IllegalAccessException iae) {
            LogUtils.w(TAG, "getDNSInfo/IllegalAccessException", null);
        } catch (InvocationTargetException ite) {
            LogUtils.w(TAG, "getDNSInfo/InvocationTargetException", null);
        }
        return null;
    }

    /**
     * Default is false; subclasses may override it.
     */
    public boolean isUsingImapClientPool() {
        return false;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void forceStop() {

    }

    /**
     * True only when the app is in the foreground and the screen is interactive. API 20 and later
     * use isInteractive, older versions use isScreenOn, and any exception yields false.
     */
    public static boolean isInteractive() {
        boolean isInteractive = false;

        try {
            boolean isForeground = ActivityUtils.isAppForegroundRunning(MailApplication
                    .getInstance());
            PowerManager powerMgr = (PowerManager) MailApplication.getInstance().getSystemService(
                    Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                LogUtils.d("SyncThread", "isInteractive:" + (isForeground && powerMgr.isInteractive()));
                isInteractive = (isForeground && powerMgr.isInteractive());
            } else {
                isInteractive = (isForeground && powerMgr.isScreenOn());
            }
        } catch (Exception e) {

        }

        return isInteractive;
    }

    /**
     * Passed to SyncManagerFactory.create in run; this default is true.
     */
    protected boolean getImapConnectMode() {
        return true;
    }
}
