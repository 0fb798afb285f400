/*
 * Runs one mail sync per subscription as an RxJava ObservableOnSubscribe and reports its outcome
 * as android.os.Message values. subscribe checks for critical maintenance, holds a wake lock while
 * waiting up to 5 s for a network, builds a sync manager, hands it to the subclass through
 * startSyncManager, and then sends a result message. Any Throwable is turned into a SyncError by
 * convertExceptionToError and sent as a failure message instead. Each message goes through
 * sendLocalEvent, which offers it to EventBus first, then to the live emitter, then to the
 * listener's executor. Authentication failures also raise the account's fail count, drop pooled
 * connections and post a throttled notification.
 */
package app.sync

import android.util.Log
import android.content.Context
import android.os.Message
import android.text.TextUtils
import com.sun.mail.iap.ConnectionException
import com.sun.mail.iap.ProtocolException
import com.sun.mail.util.FolderClosedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import javax.mail.StoreClosedException
import javax.mail.MessagingException
import javax.mail.MethodNotSupportedException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import kotlin.concurrent.write
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.legacy.exception.HistoryException
import net.daum.android.mail.legacy.exception.MailWrapperException
import app.folder.AppExecutor
import app.folder.AppUtils
import app.folder.RxHelper
import app.ui.Logger2
import app.util2.ViewUtils
import app.error.NoticeException
import app.ui.model.ApiException
import app.error2.UnknownException
import app.cinnamon.inline.SyncHandlerParam
import app.mail.ui2.ActionRunnable
import app.mail.display.FeatureFlags
import app.preference.PreferenceUtils
import mail.sync.SharedDefaults
import mail.sync.SyncError
import mail.sync.SyncResultCallback
import mail.sync.SyncResultCode
import mail.sync.request.EventBus
import mail.sync.request.SyncRequestSender
import mail.sync3.AbstractSyncManager
import mail.sync3.SyncManager
import mail.sync4.MailHelper
import notification2.AuthErrorNotification
import task.dispatch.DispatchRunnable
import connection.ConnectionInstancePool
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import net.daum.android.mail.legacy.model.Account

/**
 * Subclasses supply only startSyncManager. The shared flow, error mapping and cleanup are all in
 * subscribe and the companion.
 */
abstract class SyncObservable(
    @JvmField val context: Context,
    @JvmField val account: Account,
    @JvmField val listener: SyncHandlerParam
) : ObservableOnSubscribe<Message> {

    /**
     * Holds the manager only while subscribe runs. It is assigned after the manager is created and
     * is closed and set back to null in the finally block.
     */
    @JvmField
    var syncManager: SyncManager? = null

    /**
     * Set in subscribe before the network wait so the finally block can release the wake lock. It
     * is not cleared afterwards.
     */
    @JvmField
    var connection: MailConnectivityManager? = null

    init {
        AbstractSyncManager.getLock(account)
        connection = null
    }

    /**
     * Called once per subscribe, after syncManager is set and the emitter's disposable is
     * registered. Any exception thrown here reaches subscribe's catch and is converted into a
     * failure message.
     */
    abstract fun startSyncManager(callback: ObservableEmitter<Message>)

    /** No network within the wait: the result becomes the not-connected failure (515), sent at once. */
    private fun onNetworkFail(resultMsg: Message, callback: ObservableEmitter<Message>) {
        Logger2.printLog(Log.INFO, "SyncObservable", "[SyncObservable life] network fail")
        resultMsg.what = 515
        resultMsg.obj = SyncError(SyncResultCode.SYNC_ERROR_NETWORK_NOT_CONNECTED, RuntimeException("network not available"))
        sendLocalEvent(callback, listener, resultMsg)
    }

    /**
     * FolderSync instances skip the main-thread ActionRunnable. All other subclasses post it once
     * per subscribe from the finally block.
     */
    fun postCompletion() {
        if (this !is FolderSync) {
            MailApplication.getInstance()
                .mainHandler
                .post(ActionRunnable(this, 8))
        }
    }

    /**
     * Blocks the calling thread for the whole sync. However it ends, the finally block sends
     * message 2 after the result message and then completes the emitter.
     */
    override fun subscribe(callback: ObservableEmitter<Message>) {
        // getSyncName never returns an empty string, so the thread is always renamed. With account
        // id 7, a FolderSync thread becomes "FolderSyncObservable account:<masked>_7".
        if (!TextUtils.isEmpty(getSyncName())) {
            Thread.currentThread().setName(
                getSyncName() + " account:" + Logger2.maskEmail(account.email) + "_" + account.id
            )
        }
        // Starts as the success result (513). onNetworkFail rewrites it to 515, and the catch path
        // sends a separate failure message, leaving this one at 513 for the finally log.
        val resultMsg = MailHelper.createMessage(513, listener)

        try {
            Logger2.printLog(Log.INFO, "SyncObservable", "[SyncObservable life] == subscribe " + getSyncName() + " start ")
            val maintenance = AppInfo.appInfo.maintenance
            // Throws a NoticeException only when maintenance is both enabled and critical.
            // convertExceptionToError maps it to SYNC_SERVER_MAINTENANCE_ERROR.
            if (maintenance.enable && maintenance.critical) {
                throw NoticeException(maintenance.notice)
            }

            // connection is assigned before the network wait, so the finally block can release the
            // wake lock even if the wait throws. The sync runs under the wake lock, after up to 5 s
            // for a network; without one it fails as not connected (515).
            val connectivity = MailConnectivityManager(context).also { connection = it }
            connectivity.acquireWakeLock()
            if (!connectivity.waitForConnectivity(5000L)) {
                onNetworkFail(resultMsg, callback)
            }
            // 515 means the sync was already handled; only the cleanup below runs.
            if (resultMsg.what == 515) {
                return
            }
            Logger2.printLog(Log.INFO, "SyncObservable", "[SyncObservable life] == subscribe " + getSyncName() + " alloc syncManager ")
            // An account already past its fail threshold throws before any connection is made. The
            // catch sends it through handleMessagingError, which raises the fail count again.
            if (account.isManyAuthenticationFailed()) {
                throw javax.mail.AuthenticationFailedException("already authfailed " + account.getSettings().authFailCount)
            }
            // The manager's result listener is tied to this syncer and the emitter, so the
            // manager's results reach the same subscriber.
            val manager = FeatureFlags.createSyncManager(context, account, listener)
            (manager as SyncRequestSender).listener = SyncResultCallback(1, this, callback)
            syncManager = manager
            // This is the mail.sync.SyncObservable class, not this one. It carries the manager and
            // this syncer and is registered with the emitter as its disposable.
            val disposable = mail.sync.SyncObservable()
            disposable.pendingTask = manager
            disposable.syncer = this
            callback.setDisposable(disposable)
            startSyncManager(callback)
            // This undoes the increment made in convertExceptionToError for refused connections.
            // The shared counter is reset and persisted only on Wi-Fi with the app in the
            // background.
            if (mail.util.MailUtils.isWifiConnected(context)) {
                if (!AppUtils.isAppInForeground(MailApplication.getInstance())) {
                    val counter = SharedDefaults.connectionRefuseCount
                    counter.count = 0
                    PreferenceUtils.putInt(MailApplication.getInstance().applicationContext, counter.count, "ConnectionRefuseCount")
                }
            }
            // The id is account.id + 3000, the same id handleMessagingError uses for the auth
            // error notification, so a successful sync clears it. For account 7 that is 3007.
            app.util.MailUtils.cancelNotification(account.id.toInt() + 3000)
            if (MailApplication.debugForceLog && account.isAuthenticationFailed() && !account.isManyAuthenticationFailed()) {
                Logger2.reportError("Auth is recovered " + Logger2.maskEmail(account.email) + " failCount:" + account.getSettings().authFailCount, RuntimeException("Auth is Recovered"))
            }
            // Removing this key restarts the auth-failure report counting used in
            // handleMessagingError.
            Logger2.tagCache.remove("authenticationFailException")
            // The fail count is reset only for accounts where isIncomingCinnamon() is false.
            if (!account.isIncomingCinnamon()) {
                account.getSettings().setAuthFailCount(0)
            }
            sendLocalEvent(callback, listener, resultMsg)
        } catch (e: Throwable) {
            val listener1 = listener
            val localEvent = MailHelper.createSyncFailMessage(listener1, convertExceptionToError(context, account, getSyncName(), e))
            sendLocalEvent(callback, listener1, localEvent)
        } finally {
            val publicResultMsgStr = MailHelper.findConstantName(resultMsg.what)
            Logger2.printLog(Log.INFO, "SyncObservable", "[SyncObservable life] == subscribe " + getSyncName() + " finish (" + callback.isDisposed() + ")  resultMsg:" + publicResultMsgStr)
            connection?.releaseWakeLock()
            postCompletion()
            sendLocalEvent(callback, listener, MailHelper.createMessage(2, listener))
            // Closing and clearing keeps syncManager non-null only during a running subscribe, so
            // a later call starts without the previous manager.
            if (syncManager != null) {
                syncManager!!.close()
                syncManager = null
            }
            RxHelper.completeSubjectIfActive(callback)
        }
    }

    /**
     * Picks the name by runtime type, checked in this order. Any other subclass gets " thread:"
     * plus the current thread name.
     */
    fun getSyncName(): String {
        return if (this is FolderListSync) {
            "FolderListSyncObservable"
        } else if (this is HistorySync) {
            "HistorySyncObservable"
        } else if (this is FolderSync) {
            "FolderSyncObservable"
        } else {
            " thread:" + Thread.currentThread().getName()
        }
    }

    /**
     * FolderSync tags add the listener's folder id and folder type, as in "[<masked> f:12 ft:"
     * completed by ViewUtils.appendIntAndString with the type and "]". Other types get only the
     * masked display name in brackets.
     */
    fun getAccountTag(): String {
        if (this is FolderSync) {
            val sb = StringBuilder()
            sb.append("[")
                .append(Logger2.maskEmail(account.getDisplayName()))
                .append(" f:")
                .append(listener.info.folderId)
                .append(" ft:")
            return ViewUtils.appendIntAndString(sb, listener.info.folderType, "]")
        }
        return "[" + Logger2.maskEmail(account.getDisplayName()) + "]"
    }

    companion object {
        /**
         * Every key maps to SYNC_NETWORK_ERROR. It is consulted only for the cause of a MessagingException.
         */
        @JvmField
        val errorCodeMap: HashMap<Class<*>?, SyncResultCode?> = HashMap<Class<*>?, SyncResultCode?>()

        /**
         * Lookups use the exact class of the cause, so both SSLHandshakeException and its
         * superclass SSLException need their own entries. A subclass missing from the map does not
         * match.
         */
        init {
            val errorCode = SyncResultCode.SYNC_NETWORK_ERROR
            errorCodeMap.put(ConnectionException::class.java, errorCode)
            errorCodeMap.put(NoRouteToHostException::class.java, errorCode)
            errorCodeMap.put(ConnectException::class.java, errorCode)
            errorCodeMap.put(ProtocolException::class.java, errorCode)
            errorCodeMap.put(SocketTimeoutException::class.java, errorCode)
            errorCodeMap.put(SocketException::class.java, errorCode)
            errorCodeMap.put(UnknownHostException::class.java, errorCode)
            errorCodeMap.put(SSLHandshakeException::class.java, errorCode)
            errorCodeMap.put(SSLException::class.java, errorCode)
        }

        /**
         * Classifies a failure through an ordered chain in which the first matching branch wins.
         * For example, an IllegalStateException("network not available") matches the first branch
         * (not connected), while any other IllegalStateException becomes SYNC_UNKNOWN_ERROR.
         * context and account must be non-null on the branches that dereference them.
         */
        @JvmStatic
        fun convertExceptionToError(context: Context?, account: Account?, tag: String, e: Throwable): SyncError {
            var error: SyncError? = null
            val unknownError = SyncResultCode.SYNC_UNKNOWN_ERROR
            val imapNetworkError = SyncResultCode.SYNC_NETWORK_ERROR_IMAP
            val notConnectedError = SyncResultCode.SYNC_ERROR_NETWORK_NOT_CONNECTED
            var errorCode: SyncResultCode?
            // (A folder that fails to open comes as a MessagingException with its cause from the
            // served JavaMail, classified in the MessagingException branch below.)
            if (e is RuntimeException && messageContains("network not available", e) || e is UnknownException) {
                error = SyncError(notConnectedError, e)
            } else if (e is ApiException && messageContains("auth fail unknow errorcode:-9998", e)) {
                error = SyncError(notConnectedError, e)
            } else if (e is IllegalStateException) {
                error = SyncError(unknownError, e)
            } else if (e is HistoryException) {
                error = SyncError(e, e.getErrorFolderId())
            } else if (e is javax.mail.AuthenticationFailedException) {
                error = handleMessagingError(context, account, tag, e)
            } else if (e.cause is javax.mail.AuthenticationFailedException) {
                error = handleMessagingError(context, account, tag, e.cause as javax.mail.AuthenticationFailedException)
            } else if (e is MethodNotSupportedException) { // if server doesn't support imap command
                error = SyncError(SyncResultCode.SYNC_NOT_SUPPORT_COMMAND, e)
            } else if (e is StoreClosedException || e is FolderClosedIOException) {
                error = SyncError(imapNetworkError, e)
            } else if (e is NoticeException) {
                error = SyncError(SyncResultCode.SYNC_SERVER_MAINTENANCE_ERROR, e)
            } else if (e is ApiException && e.code == 500) {
                error = SyncError(SyncResultCode.SYNC_SERVER_MAINTENANCE_ERROR, e)
            } else if (e is MessagingException) {
                val cause = e.cause
                // A null cause, or a cause class that is not a map key, goes to the message
                // matching below.
                if (cause != null && errorCodeMap.containsKey(cause.javaClass)) {
                    if (cause is ConnectException) {
                        // A refused connection on Wi-Fi while the app is in the background
                        // increments and persists the shared refuse count. A successful subscribe
                        // resets it.
                        if (cause.message != null && cause.message!!.contains("ECONNREFUSED")) {
                            Logger2.printLog(Log.WARN, "SyncObservable", "[SyncObservable life] it is Connection Refused")
                            if (mail.util.MailUtils.isWifiConnected(context)) {
                                if (!AppUtils.isAppInForeground(MailApplication.getInstance())) {
                                    val counter = SharedDefaults.connectionRefuseCount
                                    counter.count++
                                    PreferenceUtils.putInt(MailApplication.getInstance().applicationContext, counter.count, "ConnectionRefuseCount")
                                }
                            }
                        }
                    }
                    // Here the cause is non-null, so unwrapCause returns it. The SyncError carries
                    // the network code and the cause rather than the wrapper.
                    error = SyncError(errorCodeMap.get(unwrapCause(e).javaClass), unwrapCause(e))
                } else {
                    val networkError = SyncResultCode.SYNC_NETWORK_ERROR
                    // Each fragment is matched case-insensitively against the exception's message
                    // and its direct cause's message. The POP3 branch dereferences account, so
                    // account must be non-null once this chain is reached.
                    errorCode = if (messageContains("host is unresolved", e)) {
                        networkError
                    } else if (messageContains("connection failure", e)) {
                        networkError
                    } else if (account!!.isIncomingPop3() && messageContains("Connect failed", e)) {
                        Logger2.printLog(Log.WARN, "SyncObservable", tag + "[SyncObservable life] pop3 Connect failed")
                        networkError
                    } else if (messageContains("connect timed out", e)) {
                        networkError
                    } else if (messageContains("Rejected by Too many attempts. Please, Try later.", e)
                        || messageContains("too many simultaneous connections", e)) {
                        Logger2.printLog(Log.WARN, "SyncObservable", "$tag[SyncObservable life] 'too many simultaneous connections'")
                        networkError
                    } else {
                        null
                    }
                    // A null code leaves error unset, and the check below then returns
                    // SYNC_UNKNOWN_ERROR.
                    if (errorCode != null) {
                        error = SyncError(errorCode, unwrapCause(e))
                    }
                }
            }
            val treatedCause = error?.cause
            // Any path without a SyncError, or with one whose cause is null, ends here and returns
            // SYNC_UNKNOWN_ERROR wrapping the original exception.
            if (error == null || treatedCause == null) {
                // The "untreated" log is skipped for ApiExceptions whose message contains one of
                // these fragments. The error log on the next line is written in every case.
                if (e !is ApiException || !messageContains("auth fail unknow errorcode:5", e) && !messageContains("errorcode:-999", e) && !messageContains("errorcode:408", e)) {
                    Logger2.error("SyncObservable", "[SyncObservable life] $tag untreated error e:" + e.message, e)
                }
                Logger2.error("SyncObservable", "convertExceptionToError", e)
                return SyncError(unknownError, e)
            }
            Logger2.printLog(Log.WARN, "SyncObservable", "[SyncObservable life]$tag Treated error e:" + treatedCause.message)
            Logger2.error("SyncObservable", "convertExceptionToError else", treatedCause)
            return error
        }

        /**
         * Unwraps a single level. An exception without a cause is returned as is.
         */
        @JvmStatic
        fun unwrapCause(e: Throwable): Throwable {
            return e.cause ?: e
        }

        /**
         * Lowercases both sides with Locale.ENGLISH, then checks e.message, then e.cause.message.
         * An empty msg or a null e gives false. For example, "Connect failed" matches a message
         * "connect FAILED: timeout".
         */
        @JvmStatic
        fun messageContains(msg: String, e: Throwable?): Boolean {
            if (!TextUtils.isEmpty(msg)) {
                val exceptionMsg = msg.lowercase(Locale.ENGLISH)
                val contains: Boolean = if (e != null) {
                    e.message?.lowercase(Locale.ENGLISH).orEmpty()
                } else {
                    ""
                }.contains(exceptionMsg)
                if (contains) {
                    return true
                }
                if (e == null) {
                    return false
                }
                return e.cause?.message?.lowercase(Locale.ENGLISH).orEmpty().contains(exceptionMsg)
            }
            return false
        }

        /**
         * Checks known messages that arrive as authentication failures but map to ignore or
         * network errors, in order. Only the final branch counts as a real auth failure. account
         * and context must be non-null once the later branches are reached.
         */
        @JvmStatic
        fun handleMessagingError(context: Context?, account: Account?, tag: String, authException: javax.mail.AuthenticationFailedException): SyncError {
            val error: SyncError
            // A missing user name or password (JavaMail's connect reports it by these messages)
            // maps to SYNC_ERROR_IGNORE with a null cause.
            if (messageContains("no user name specified", authException) || messageContains("no password specified", authException)) {
                Logger2.printLog(Log.WARN, "SyncObservable", "$tag[process error] NoUsernameException")
                error = SyncError(SyncResultCode.SYNC_ERROR_IGNORE, null)
            } else if (account!!.isGmail() && messageContains("Too many simultaneous connections", authException)) {
                Logger2.printLog(Log.WARN, "SyncObservable", "$tag[process error] Gmail exception 'too many simultaneous connections'")
                error = SyncError(SyncResultCode.SYNC_NETWORK_ERROR, authException)
            } else if (account.isIncomingImap() && messageContains("IMAP UserAuth Server Is Checking", authException)) {
                Logger2.printLog(Log.WARN, "SyncObservable", "$tag[process error] IMAP UserAuth Server Is Checking")
                error = SyncError(SyncResultCode.SYNC_NETWORK_ERROR, authException)
            } else if (account.isIncomingImap() && messageContains("Rejected by Too many attempts. Please, Try later.", authException)) {
                Logger2.printLog(Log.WARN, "SyncObservable", "$tag[process error] naver exception 'Rejected by Too many attempts. Please, Try later.'")
                error = SyncError(SyncResultCode.SYNC_NETWORK_ERROR, authException)
            } else if (account.isIncomingPop3() && messageContains("Timeout reached", authException)) {
                Logger2.printLog(Log.WARN, "SyncObservable", "$tag[process error] POP3 Timeout reached")
                error = SyncError(SyncResultCode.SYNC_NETWORK_ERROR, authException)
            } else if (account.isIncomingPop3() && (messageContains("you are already connected", authException) || messageContains("you are already connected", authException))) {
                Logger2.printLog(Log.WARN, "SyncObservable", "$tag[process error] POP3 auth fail exception but just network error")
                error = SyncError(SyncResultCode.SYNC_NETWORK_ERROR, authException)
            } else if (!mail.util.MailUtils.isNetworkAvailable(context!!.applicationContext)) {
                error = SyncError(SyncResultCode.SYNC_ERROR_NETWORK_NOT_CONNECTED, authException)
            } else if (authException is MailWrapperException) {
                Logger2.printLog(Log.WARN, "SyncObservable", tag + "[process error] auth failed of NeedIntegrationException")
                error = SyncError(SyncResultCode.SYNC_AUTH_ERROR_OF_NEED_INTEGRATION_ACCOUNT, authException)
            } else {
                // Reads the count before incrementing, so logs and AuthFailLogger get the value
                // from before this failure.
                val prevAuthFailCount: Int = account.getSettings().authFailCount
                // Release and drop every pooled connection of this account.
                AbstractSyncManager.getLock(account).write {
                    val connections = ConnectionInstancePool.getConnections(account).filter { it.account == account }
                    for (pooled in connections) {
                        Logger2.printLog(Log.VERBOSE, "ConnectionInstancePool", "[ConnectionPool] release  $pooled")
                        pooled.release()
                    }
                    ConnectionInstancePool.getConnections(account).removeAll { it.account == account }
                }
                Logger2.printLog(
                    Log.WARN,
                    "SyncObservable",
                    tag + "[process error] AuthenticationFailedException count:" + prevAuthFailCount + "  account:" + Logger2.maskEmail(account.email)
                )
                account.getSettings().setAuthFailCount(prevAuthFailCount + 1)
                error = SyncError(SyncResultCode.SYNC_AUTH_ERROR, authException)
                val lastAutoLoginAlarmTime: Long = account.getSettings().lastAutoLoginAlarmTime
                val currentTimeMillis = System.currentTimeMillis()
                // The notification is throttled per account through the preference key
                // "errorNotiTime" plus the id, with 7200000 ms being 2 hours. A failure within 2
                // hours of the last notice only logs "NOTI Pendinged".
                if (currentTimeMillis - PreferenceUtils.getLong(context, "errorNotiTime" + account.id.toInt()) > 7200000L) {
                    val applicationContext = context.applicationContext
                    val string = applicationContext.resources.getString(R.string.error_auth_account_noti_message)
                    val authErrorNotification = AuthErrorNotification(applicationContext, account, string, false)
                    app.util.MailUtils.notifyNotification(account.id.toInt() + 3000, app.util.MailUtils.createNotification(authErrorNotification))
                    PreferenceUtils.putLong(context, "errorNotiTime" + account.id.toInt(), currentTimeMillis)
                    val authFailReportLog = AuthFailLogger(prevAuthFailCount, account, lastAutoLoginAlarmTime, authException)
                    val tagCache = Logger2.tagCache
                    // The counter advances only when a notification is posted. A missing key is
                    // set to 1. Otherwise the stored n is replaced by n + 1 (a null value becomes
                    // 0), and AuthFailLogger runs when n is from 2 to 10. For example, the third
                    // notified failure sees 2 and runs the logger.
                    if (tagCache.containsKey("authenticationFailException")) {
                        val authFailExceptionCount = tagCache.remove("authenticationFailException") as Int?
                        if (authFailExceptionCount != null) {
                            if (authFailExceptionCount >= 2 && authFailExceptionCount <= 10) {
                                authFailReportLog.run()
                            }
                            tagCache["authenticationFailException"] = authFailExceptionCount + 1
                        } else {
                            tagCache["authenticationFailException"] = 0
                        }
                    } else {
                        tagCache["authenticationFailException"] = 1
                    }
                } else {
                    Logger2.printLog(Log.DEBUG, "SyncObservable", "$tag NOTI Pendinged")
                }
            }
            return error
        }

        /**
         * EventBus gets first refusal. If it consumes the message, neither the emitter nor the
         * listener sees it. Otherwise a live emitter takes it, and only a missing or disposed
         * emitter falls back to dispatching to the listener on AppExecutor.
         */
        @JvmStatic
        fun sendLocalEvent(subject: ObservableEmitter<Message>?, listener: SyncHandlerParam?, resultMsg: Message) {
            if (!EventBus.post(resultMsg)) {
                Logger2.printLog(Log.VERBOSE, "SyncObservable", "[event] send local event " + MailHelper.findConstantName(resultMsg.what))
                if (subject != null) {
                    val syncCallback = subject
                    if (!syncCallback.isDisposed()) {
                        syncCallback.onNext(resultMsg)
                        return
                    }
                }

                // Dispatches only when both the SyncHandlerParam and its inner listener are
                // present. Otherwise the message is dropped with a debug log.
                if (listener != null && listener.listener != null) {
                    AppExecutor.execute(DispatchRunnable(11, listener, resultMsg))
                } else {
                    Logger2.debug(
                        "SyncObservable",
                        "No Listener, can not send success event msg:" + resultMsg.what + " obj:" + resultMsg.obj + " data:" + resultMsg.data
                    )
                }
            } else {
                Logger2.printLog(Log.WARN, "SyncObservable", "[event] send local event " + MailHelper.findConstantName(resultMsg.what) + " consumed by global event")
            }
        }
    }
}
