/*
 * Runs one mail sync job for an account as an RxJava OnSubscribe and turns its outcome into
 * Android Message objects. The work itself comes from the subclass's sync(). call() first checks
 * for a critical maintenance notice, then prepares the network, allocates a SyncManager and hooks
 * it to unsubscription, runs sync() and records success. Any thrown exception is classified into a
 * SyncError code. Each message goes to the subscriber while it is subscribed; otherwise it is
 * posted to the listener held in SyncHandlerParam. The networkUnavailable flag and the syncManager
 * field exist only for the length of one call(), and its finally block resets them.
 */
package net.daum.android.solmail.uiSync.Observable;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.util.FolderClosedIOException;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.mail.AuthenticationFailedException;
import javax.mail.FolderOpenFailedException;
import javax.mail.MessagingException;
import javax.mail.MethodNotSupportedException;
import javax.mail.NoPasswordException;
import javax.mail.NoUsernameException;
import javax.mail.StoreClosedException;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.exception.CinnamonException;
import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.exception.IgnoreHistoryException;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountSettings;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.appinfo.AppInfo;
import net.daum.android.solmail.model.appinfo.Maintenance;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.android.solmail.notification.item.AuthFailNotificationItem;
import net.daum.android.solmail.service.MailConnectivityManager;
import net.daum.android.solmail.sync.imap.AppMessage;
import net.daum.android.solmail.sync.imap.SyncManager;
import net.daum.android.solmail.sync.imap.imapPool.ImapPoolManager;
import net.daum.android.solmail.uiSync.CancelableSubscription;
import net.daum.android.solmail.uiSync.DetectRestrictedBackgroundData;
import net.daum.android.solmail.uiSync.SyncError;
import net.daum.android.solmail.uiSync.SyncHandlerParam;
import net.daum.android.solmail.uiSync.SyncUtils;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.mf.common.BuildSettings;

import rx.Observable;
import rx.Subscriber;

/**
 * Messages are cast to T unchecked before onNext, so subscribers receive Message objects whatever
 * T is declared as.
 */
public abstract class SyncObservable<T> implements Observable.OnSubscribe<T> {
    public static final String TAG = "SyncObservable";

    /**
     * Lookup in call() uses the cause's exact getClass(), so subclasses match only if listed
     * themselves; that is why ConnectException is listed next to its parent SocketException, and
     * SSLHandshakeException next to SSLException.
     */
    public static HashMap<Class, SyncError.Code> ErrorExceptionMap;

    static {
        ErrorExceptionMap = new HashMap<Class, SyncError.Code>();
        ErrorExceptionMap.put(ConnectionException.class, SyncError.Code.SYNC_NETWORK_ERROR);
        ErrorExceptionMap.put(NoRouteToHostException.class, SyncError.Code.SYNC_NETWORK_ERROR);
        ErrorExceptionMap.put(ConnectException.class, SyncError.Code.SYNC_NETWORK_ERROR);
        ErrorExceptionMap.put(ProtocolException.class, SyncError.Code.SYNC_NETWORK_ERROR);
        ErrorExceptionMap.put(SocketTimeoutException.class, SyncError.Code.SYNC_NETWORK_ERROR);
        ErrorExceptionMap.put(SocketException.class, SyncError.Code.SYNC_NETWORK_ERROR);
        ErrorExceptionMap.put(UnknownHostException.class, SyncError.Code.SYNC_NETWORK_ERROR);
        ErrorExceptionMap.put(SSLHandshakeException.class, SyncError.Code.SYNC_NETWORK_ERROR);
        ErrorExceptionMap.put(SSLException.class, SyncError.Code.SYNC_NETWORK_ERROR);
    }

    /**
     * Folder syncs add the folder id and type from syncParam's model; the account name is always
     * masked.
     */
    protected String getOwnerInfo() {
        if (this instanceof FolderSyncObservable) {
            return "[" + LogUtils.getMaskedEmail(account.getDisplayName()) + " f:" + syncParam.getModel().getFolderId() + " ft:" + syncParam.getModel().getFolderType() + "]";
        } else {
            return "[" + LogUtils.getMaskedEmail(account.getDisplayName()) + "]";
        }
    }

    /**
     * Unlike sendMessage, this has no listener fallback: an update raised after unsubscription is
     * silently dropped. The data bundle is the same syncParam bundle that the result message
     * carries.
     */
    protected void sendMessageUpdated(Subscriber<? super T> subscriber) {
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            Message updateMsg = Message.obtain();
            updateMsg.what = 527;
            updateMsg.setData(syncParam.getParam());
            subscriber.onNext((T) updateMsg);
        }
    }

    protected String getObservableName() {
        return getObservableName(this);
    }

    /**
     * Tests run in order, so an object matching several instanceof checks takes the first name.
     * Anything unmatched gets the current thread name, and call() then builds the new thread name
     * on top of the old one.
     */
    protected static String getObservableName(SyncObservable object) {
        if (object instanceof AllSyncObservable) {
            return "AllSyncThread";
        } else if (object instanceof DaumPushSyncObservable) {
            return "DaumPushSyncObservable";
        } else if (object instanceof FolderListSyncObservable) {
            return "FolderListSyncObservable";
        } else if (object instanceof HistorySyncObservable) {
            return "HistorySyncObservable";
        } else if (object instanceof WidgetSyncObservable) {
            return "WidgetSyncObservable";
        } else if (object instanceof FolderSyncObservable) {
            return "FolderSyncObservable";
        } else if (object instanceof ImapPushObservable) {
            return "[IMAP-PUSH] ImapPushObservable";
        }
        return " thread:" + Thread.currentThread().getName();
    }


    Context context;
    Account account;
    SyncHandlerParam syncParam;
    /**
     * Reset to false at the start of each call() and set true only by onNetworkFail during
     * prepareSync; subclasses read it through isNetworkAvailable.
     */
    private boolean networkUnavailable = false;
    ReentrantReadWriteLock stateLock;
    /**
     * Created fresh in each call() and released in its finally; stays null if call() fails before
     * reaching the creation step.
     */
    MailConnectivityManager connectivityManager;
    /**
     * Lives only during one call(); the finally destroys it and nulls it, which makes isCanceled
     * report true from then on.
     */
    SyncManager syncManager;

    /**
     * connectivityManager starts null so that the finally in call() can tell whether it was ever
     * created.
     */
    public SyncObservable(Context context, Account account, SyncHandlerParam syncParam, ReentrantReadWriteLock stateLock) {
        this.context = context;
        this.account = account;
        this.syncParam = syncParam;
        this.stateLock = stateLock;
        this.connectivityManager = null;
    }

    /**
     * Runs after the SyncManager is allocated and the cancel hook is registered; whatever it
     * throws is classified by the catch in call().
     */
    abstract void sync(Subscriber<? super T> subscriber) throws Exception;
    /**
     * When this returns false, onNetworkFail only sets the flag, the result code stays unchanged,
     * and sync() still runs; it can check isNetworkAvailable.
     */
    protected boolean failWhenNoNetwork() {
        return true;
    }

    /**
     * Passed to SyncUtils.allocSyncManager when each call() builds its manager.
     */
    protected boolean isLimitImapDownload() {
        return true;
    }

    /**
     * The same answer is passed to prepareSync and checked again in the finally before
     * releaseWakeLock, so both sides agree.
     */
    private boolean needsWakeLock() {
        if (this instanceof ImapPushObservable) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized on this together with isCanceled; it does nothing before the manager is
     * allocated or after the finally has cleared it.
     */
    public synchronized void setCanceled() {
        if (syncManager != null) {
            syncManager.setCanceled();
        }
    }

    /**
     * With no manager, the job counts as canceled, so any loop polling this stops once the finally
     * has run.
     */
    protected synchronized boolean isCanceled() {
        if (syncManager != null) {
            return syncManager.isCanceled();
        } else {
            return true;
        }
    }

    /**
     * Folder syncs skip the account count refresh; all other jobs post it to the application
     * handler instead of running it on the sync thread.
     */
    private void scheduleCountUpdate() {
        if (!(this instanceof FolderSyncObservable)) {
            MailApplication.getInstance().getApplicationHandler().post(() -> updateAccountCount());
        }
    }

    private void updateAccountCount() {
        if (account != null) {
            LogUtils.i(TAG, "updateCount account:" + LogUtils.getMaskedEmail(account.getEmail()));
            MailApplication.getInstance().updateCount(account);
        }
    }

    /**
     * Tries the subscriber first, then posts to the listener on the application handler, and if
     * neither exists only logs the message, which is then lost.
     */
    public static void sendMessage(Subscriber subscriber, SyncHandlerParam syncParam, Message msg) {
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.onNext(msg);
        } else if (syncParam != null && syncParam.getListener() != null) {
            MailApplication.getInstance().getApplicationHandler().post(() -> dispatchMessage(syncParam, msg));
        } else {
            LogUtils.e(TAG, "No Listener, can not send success event msg:" + msg.what + " obj:" + msg.obj + " data:" + msg.getData());
        }
    }

    /**
     * The listener is checked again when the posted runnable actually runs, not only when it was
     * posted.
     */
    private static void dispatchMessage(final SyncHandlerParam syncParam, final Message msg) {
        if (syncParam.getListener() != null) {
            syncParam.getListener().onMessageReceive(msg);
        }
    }

    protected boolean isNetworkAvailable() {
        return !networkUnavailable;
    }

    /**
     * Success, failure and the no-network skip all leave through the finally, which always sends
     * the finish message last.
     */
    @Override
    public void call(Subscriber<? super T> subscriber) {
        if (!TextUtils.isEmpty(getObservableName())) {
            Thread.currentThread().setName(getObservableName() + " account:" + LogUtils.getMaskedEmail(account.getEmail()));
        }

        // This single message is shared with onNetworkFail, which may rewrite its what code to 515
        // and send it during prepareSync.
        final Message syncResultMsg = Message.obtain();
        syncResultMsg.setData(syncParam.getParam());
        syncResultMsg.what = 513;

        try {
            LogUtils.i(TAG, "[SyncObservable life] == subscribe " + getObservableName() + " start ");

            AppInfo appInfo = MailApplication.getInstance().getAppInfo();
            if(appInfo != null) {
                Maintenance maintenance = appInfo.getMaintenance();
                // The maintenance check runs before any connectivity work, so on this path
                // connectivityManager and syncManager are still null in the finally.
                if(maintenance != null && maintenance.isEnable() && maintenance.isCritical()) {
                    // A critical maintenance notice is thrown as a causeless MessagingException.
                    // Unless the notice text contains one of the strings checked below, it
                    // ends as SYNC_UNKNOWN_ERROR and is crash-reported.
                    throw new MessagingException(maintenance.getNotice());
                }
            }

            // A new manager per call() plus the flag reset keep an earlier run's network failure
            // from leaking into this one.
            connectivityManager = new MailConnectivityManager(context, TAG);
            networkUnavailable = false;
            SyncUtils.prepareSync(connectivityManager, account, needsWakeLock(), () -> onNetworkFail(syncResultMsg, subscriber));

            // A what code of 515 here means onNetworkFail already reported failure, so sync is
            // skipped. If failWhenNoNetwork returned false, the code is still 513 and the sync
            // goes ahead.
            if (syncResultMsg.what != 515) {
                LogUtils.i(TAG, "[SyncObservable life] == subscribe " + getObservableName() + " alloc syncManager ");
                syncManager = SyncUtils.allocSyncManager(context, account, syncParam, isLimitImapDownload(), subscriber);
                // Registering the CancelableSubscription lets an unsubscribe from outside reach
                // this job and its SyncManager.
                subscriber.add(new CancelableSubscription(this, syncManager, subscriber));
                sync(subscriber);
                // A success on mobile data while the app is in the background resets the refusal
                // counter that the connection-refused branch of the catch increments.
                if (!NetworkUtils.isWifiConnected(context) && !ActivityUtils.isAppForegroundRunning(MailApplication.getInstance())) {
                    DetectRestrictedBackgroundData.getInstance().resetRefuseCount();
                }

                AccountSettings accountSettings = new AccountSettings(account);
                accountSettings.setLastSyncTime(System.currentTimeMillis());

                // The notification id matches the auth-failure notification posted in the catch;
                // for example, account id 5 gives 1205 in both places.
                NotificationHelperFactory.create().cancel(context.getApplicationContext(), (int) account.getId() + 1200);

                // Debug builds report a recovery only when exactly one auth failure preceded this
                // success.
                if (BuildSettings.getInstance().isDebug() &&
                        account.getSettings().getAuthFailCount() == 1) {
                    LogUtils.makeCrashReport("Auth is recovered " + account.getEmail(), new RuntimeException("Auth is Recovered"));
                }

                // Clears the throttle key that the auth-failure report is logged under. The fail
                // count is then reset for non-Daum accounts only.
                LogUtils.clearOver("authenticationFailException");
                if (!account.isDaum()) {
                    account.getSettings().setAuthFailCount(0);
                }

                // The success message goes out only after all the bookkeeping above has finished.
                sendMessage(subscriber, syncParam, syncResultMsg);
            }
        } catch (Exception e) {
            // The branches below are tried in order and the first match wins; anything left
            // unmatched keeps syncError null and becomes an unknown, crash-reported error.
            SyncError syncError = null;

            // FolderOpenFailedException is a MessagingException, so it must be tested before the
            // general MessagingException branch further down.
            if (e instanceof FolderOpenFailedException) {
                syncError = new SyncError(net.daum.android.solmail.uiSync.SyncError.Code.SYNC_NETWORK_ERROR_IMAP, e);
            } else
                if (e instanceof RuntimeException && hasStringInException(e, "network not available")) {
                    syncError = new SyncError(net.daum.android.solmail.uiSync.SyncError.Code.SYNC_ERROR_NETWORK_NOT_CONNECTED, e);
                } else if (e instanceof CinnamonException && hasStringInException(e, "auth fail unknow errorcode:-9998")) {
                    syncError = new SyncError(net.daum.android.solmail.uiSync.SyncError.Code.SYNC_ERROR_NETWORK_NOT_CONNECTED, e);
                } else if (e instanceof IllegalStateException) {
                    syncError = new SyncError(SyncError.Code.SYNC_UNKNOWN_ERROR, e);
                } else if (e instanceof IgnoreHistoryException) {
                    // The exception is null, so the treated-error log prints null for its message.
                    syncError = new SyncError(SyncError.Code.SYNC_ERROR_IGNORE, null);
                } else if (e instanceof HistoryException) {
                    // The target folder id travels with the error so that receivers know which
                    // folder failed.
                    syncError = new SyncError(SyncError.Code.SYNC_HISTORY_FAIL_ERROR, e, ((HistoryException) e).getTargetFolderId());
                } else if (e instanceof AuthenticationFailedException) {
                    AuthenticationFailedException authExceptionRef = (AuthenticationFailedException) e;
                    // Missing credentials are ignored: no fail count, no notification and no crash
                    // report.
                    if (authExceptionRef instanceof NoUsernameException || authExceptionRef instanceof NoPasswordException) {
                        LogUtils.w(TAG, getObservableName() + "[SyncObservable life] NoUsernameException or NoPasswordException");
                        syncError = new SyncError(SyncError.Code.SYNC_ERROR_IGNORE, null);
                    } else {
                        // Some auth failures are really connection problems and are reported as network errors
                        if (account.isGmail() && hasStringInException(authExceptionRef, "too many simultaneous connections")) {
                            LogUtils.w(TAG, getObservableName() + "[SyncObservable life] Gmail exception 'too many simultaneous connections'");
                            syncError = new SyncError(SyncError.Code.SYNC_NETWORK_ERROR, authExceptionRef);
                        } else if (account.isIncomingPop3() && hasStringInException(authExceptionRef, "you are alreay connected")) {
                            LogUtils.w(TAG, getObservableName() + "[SyncObservable life] POP3 auth fail exception but just network error");
                            syncError = new SyncError(SyncError.Code.SYNC_NETWORK_ERROR, authExceptionRef);
                        } else {
                            // The failure counts as an auth error only when the internet is
                            // reachable; otherwise it is reported as not connected and the count
                            // is left alone.
                            final boolean isConnectedInternet = NetworkUtils.checkInternetConnection(context.getApplicationContext());
                            if(isConnectedInternet) {
                                int authFailCount = account.getSettings().getAuthFailCount();
                                // The pooled IMAP client for the account is dropped before the
                                // fail count is raised.
                                ImapPoolManager.getInstance().clearClient(account);
                                LogUtils.w(TAG, getObservableName() + "[SyncObservable life] AuthenticationFailedException count:" + authFailCount + "  account:" + LogUtils.getMaskedEmail(account.getEmail()));
                                account.getSettings().setAuthFailCount(authFailCount + 1);

                                syncError = new SyncError(SyncError.Code.SYNC_AUTH_ERROR, authExceptionRef);

                                // Read from the auto-login alarm setting and used only for the
                                // elapsed-hours figure in the failure report.
                                long lastAuthFailAlarmTime = account.getSettings().getLastAutoLoginAlarmTime();
                                long curr = System.currentTimeMillis();

                                // Notify at most once every two hours per account
                                String errorNotiTimeKey = "errorNotiTime" + (int) account.getId();
                                // Example: a notice sent one hour ago gives 3,600,000 ms, which is
                                // not above 7,200,000, so the notice is held back. A missing key
                                // defaults to 0, so the first failure always notifies.
                                if ((curr - PreferenceUtils.getLongSharedPreference(context, errorNotiTimeKey, 0)) > (1000 * 60 * 60 * 2)) {
                                    NotificationHelperFactory.create().notify(
                                            context.getApplicationContext(),
                                            1200 + (int) account.getId(),
                                            new AuthFailNotificationItem(context.getApplicationContext(), account, R.string.error_auth_account_noti_message));
                                    PreferenceUtils.putSharedPreference(context, errorNotiTimeKey, curr);

                                    // This holds the count from before the increment;
                                    // reportAuthFailure receives it.
                                    int finalAuthFailCount = authFailCount;
                                    // The report runs through LogUtils.over under the key that a
                                    // later successful sync clears.
                                    LogUtils.over("authenticationFailException", 2, 10, () -> {
                                        reportAuthFailure(finalAuthFailCount, account, lastAuthFailAlarmTime, authExceptionRef);
                                    });
                                } else {
                                    LogUtils.d(TAG, getObservableName() + " NOTI Pendinged");
                                }
                            } else {
                                syncError = new SyncError(SyncError.Code.SYNC_ERROR_NETWORK_NOT_CONNECTED, authExceptionRef);
                            }
                        }
                    }

                    // This runs for every AuthenticationFailedException branch, including the
                    // ignored ones; the snackbar appears only if an [ALERT] text is found.
                    MailApplication.getInstance().getApplicationHandler().post(() -> showAlertSnackbar(authExceptionRef));
                } else if (e instanceof MethodNotSupportedException) {
                    syncError = new SyncError(SyncError.Code.SYNC_NOT_SUPPORT_COMMAND, e);
                } else if ((e instanceof StoreClosedException) || (e instanceof FolderClosedIOException)) {
                    // The cause is passed on and may be null.
                    syncError = new SyncError(net.daum.android.solmail.uiSync.SyncError.Code.SYNC_NETWORK_ERROR_IMAP, e.getCause());
                } else if (e instanceof MessagingException) {
                    // Example: a MessagingException wrapping SocketTimeoutException maps to
                    // SYNC_NETWORK_ERROR, while one wrapping an unlisted class falls through to
                    // the text checks below.
                    if (e.getCause() != null && ErrorExceptionMap.containsKey(e.getCause().getClass())) {
                        // Refusals on mobile data while in the background are counted; a later
                        // such success resets the count.
                        if (DetectRestrictedBackgroundData.isConnectionRefused(e)) {
                            LogUtils.w(TAG, "[SyncObservable life] it is Connection Refused");
                            if (!NetworkUtils.isWifiConnected(context) && !ActivityUtils.isAppForegroundRunning(MailApplication.getInstance())) {
                                DetectRestrictedBackgroundData.getInstance().addRefuseCount();
                            }
                        }
                        syncError = new SyncError(ErrorExceptionMap.get(e.getCause().getClass()), e.getCause());
                    } else if (hasStringInException(e, "host is unresolved") || hasStringInException(e, "connection failure")) {
                        // host is unrsolved or connection failure
                        syncError = new SyncError(net.daum.android.solmail.uiSync.SyncError.Code.SYNC_NETWORK_ERROR, e.getCause());
                    } else if(account.isIncomingPop3() && hasStringInException(e, "Connect failed")) {
                        LogUtils.w(TAG, getObservableName() + "[SyncObservable life] pop3 Connect failed");
                        syncError = new SyncError(net.daum.android.solmail.uiSync.SyncError.Code.SYNC_NETWORK_ERROR, e.getCause());
                    } else if(hasStringInException(e, "connect timed out")) {
                        syncError = new SyncError(net.daum.android.solmail.uiSync.SyncError.Code.SYNC_NETWORK_ERROR, e.getCause());
                    } else if(account.isGmail() && hasStringInException(e, "too many simultaneous connections")) {
                        LogUtils.w(TAG, getObservableName() + "[SyncObservable life] Gmail exception 'too many simultaneous connections'");
                        syncError = new SyncError(net.daum.android.solmail.uiSync.SyncError.Code.SYNC_NETWORK_ERROR, e);
                    }
                } else {
                    if (account.getServiceProvider() == MailServiceProvider.DAUM) {

                    }
                }

            // Because matching is by substring, the excluded Cinnamon text also matches codes such
            // as 50; those errors still become unknown errors, only without a crash report.
            if (syncError == null) {
                if( !(e instanceof CinnamonException) || !hasStringInException(e, "auth fail unknow errorcode:5")) {
                    LogUtils.makeCrashReport(TAG, "[SyncObservable life] " + getObservableName() + " untreated error e:" + e.getMessage(), e);
                }
                // The exception is logged whether or not a crash report was made.
                LogUtils.exception(e);
                syncError = new SyncError(SyncError.Code.SYNC_UNKNOWN_ERROR, e);
            } else {
                LogUtils.w(TAG, "[SyncObservable life]" + getObservableName() + " Treated error e:" + (syncError.exception != null ? syncError.exception.getMessage() : null));
                LogUtils.exception(syncError.exception);
            }

            // The shared message is reused: failure code 515 with the SyncError in obj, sent the
            // same way as a success.
            syncResultMsg.what = 515;
            syncResultMsg.obj = syncError;
            sendMessage(subscriber, syncParam, syncResultMsg);
        } finally {
            LogUtils.i(TAG, "[SyncObservable life] == subscribe " + getObservableName() + " finish (" + subscriber.isUnsubscribed() + ")  resultMsg:" + AppMessage.getMessageKey(syncResultMsg.what));
            // The null check covers failures thrown before the manager was created, such as the
            // maintenance notice.
            if (connectivityManager != null) {
                if (needsWakeLock()) {
                    connectivityManager.releaseWakeLock();
                }
                connectivityManager.unregister();
            }
            // Nulling after destroy makes a later setCanceled a no-op and isCanceled report true.
            if (syncManager != null) {
                syncManager.destroy();
                syncManager = null;
            }
            // After unsubscribe, sendMessage no longer reaches this subscriber, so the finish
            // message below goes to the listener fallback or is only logged.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
                subscriber.unsubscribe();
            }

            scheduleCountUpdate();

            // Unlike the result message, the finish message carries no data bundle.
            Message finishResultMsg = Message.obtain();
            finishResultMsg.what = 2;
            sendMessage(subscriber, syncParam, finishResultMsg);
        }
    }

    /**
     * Called back from inside prepareSync on the calling thread. It rewrites the shared result
     * message in place, which is how call() learns to skip sync.
     */
    private void onNetworkFail(Message message, Subscriber subscriber) {
        LogUtils.i(TAG, "[SyncObservable life] network fail");
        networkUnavailable = true;
        if (failWhenNoNetwork()) {
            SyncError syncError = new SyncError(net.daum.android.solmail.uiSync.SyncError.Code.SYNC_ERROR_NETWORK_NOT_CONNECTED, new RuntimeException("network not available"));
            message.what = 515;
            message.obj = syncError;
            sendMessage(subscriber, syncParam, message);
        }
    }

    /**
     * Locale.ENGLISH keeps case mapping independent of the device locale. A null throwable or
     * message yields "", which never contains a non-empty needle.
     */
    private static String getLowerCaseMessage(Throwable throwable) {
        if (throwable != null && throwable.getMessage() != null) {
            return throwable.getMessage().toLowerCase(Locale.ENGLISH);
        }
        return "";
    }

    /**
     * An empty needle gives false. A null exception also gives false, because each message lookup
     * returns "".
     */
    public static boolean hasStringInException(Exception e, String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        str = str.toLowerCase(Locale.ENGLISH);
        // Matching is a substring search after lowercasing. Only the exception and its direct
        // cause are checked, so a message nested deeper does not match.
        if (getLowerCaseMessage(e).contains(str) || (e != null && getLowerCaseMessage(e.getCause()).contains(str))) {
            return true;
        }
        return false;
    }

    /**
     * Reports are made only while the earlier count is below 10. The time field is in hours; for
     * example, 5,400,000 ms gives 1.50.
     */
    private static void reportAuthFailure(int finalAuthFailCount, Account account, long lastAuthFailAlarmTime, AuthenticationFailedException authExceptionRef) {
        if (finalAuthFailCount < 10) {
            LogUtils.makeCrashReport(
                    "authFailCount:" + finalAuthFailCount +
                            " hoist:" + account.getIncomingHost() +
                            " validTime:" + String.format("%.2f", ((double) (System.currentTimeMillis() - lastAuthFailAlarmTime)) / 1000 / 60 / 60),
                    authExceptionRef);
        }
    }

    /**
     * The exception's own message is checked first and its cause second; the first that contains
     * [ALERT] is shown as is.
     */
    private static void showAlertSnackbar(AuthenticationFailedException authExceptionRef) {
        if (authExceptionRef.getMessage() != null && authExceptionRef.getMessage().indexOf("[ALERT]") != -1) {
            MailSnackbar.getInstance().snackbar(null, authExceptionRef.getMessage(), null, 1, null);
        } else if (authExceptionRef.getCause() != null && authExceptionRef.getCause().getMessage() != null && authExceptionRef.getCause().getMessage().indexOf("[ALERT]") != -1) {
            MailSnackbar.getInstance().snackbar(null, authExceptionRef.getCause().getMessage(), null, 1, null);
        }
    }
}
