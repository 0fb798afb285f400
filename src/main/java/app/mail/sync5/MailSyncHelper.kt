package app.mail.sync5

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.dialog3.PermissionResultLambda
import app.base.BaseActivity
import mail.sync3.ImapSyncCallback
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder
import app.ui.Logger2
import app.command.FolderSyncHandler
import app.dao.MailDao
import io.reactivex.Completable
import io.reactivex.Single
import mail.sync.SyncHandlerHolder
import connection.PooledConnection
import java.util.concurrent.atomic.AtomicInteger
import net.daum.android.mail.legacy.model.SHistory

/**
 * Carries out one queued history entry: [handle] passes it to the step for its command type.
 * The companion holds the runtime permission requests the screens make before syncing or saving.
 */
abstract class MailSyncHelper {

    /** Runs the step that matches the history's command type; an unknown type is only logged. */
    fun handle(connection: PooledConnection, context: Context, history: SHistory, notifier: ImapSyncCallback) {
        when (history.commandType) {
            SHistory.COMMAND_MOVE -> handleMove(connection, context, history, notifier)
            SHistory.COMMAND_REMOVE -> handleRemove(connection, context, history, notifier)
            SHistory.COMMAND_SEEN -> handleSeen(connection, context, history, notifier)
            SHistory.COMMAND_UNSEEN -> handleUnseen(connection, context, history, notifier)
            SHistory.COMMAND_FLAG -> handleFlag(connection, context, history, notifier)
            SHistory.COMMAND_UNFLAG -> handleUnflag(connection, context, history, notifier)
            SHistory.COMMAND_EMPTY -> handleEmpty(connection, context, history)
            SHistory.COMMAND_SPAM -> handleSpam(connection, context, history, notifier)
            SHistory.COMMAND_CANCEL_SPAM -> handleCancelSpam(connection, context, history, notifier)
            SHistory.COMMAND_FOLDER_CREATE -> handleFolderCreate(connection, context, history)
            else -> Logger2.printLog(5, TAG, "[history] unknown command ${history.commandType}")
        }
    }

    abstract fun handleMove(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback)

    abstract fun handleRemove(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback?)

    abstract fun handleSeen(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback?)

    abstract fun handleUnseen(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback)

    abstract fun handleFlag(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback)

    abstract fun handleUnflag(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback)

    abstract fun handleEmpty(connection: PooledConnection?, context: Context, history: SHistory)

    abstract fun handleSpam(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback?)

    abstract fun handleCancelSpam(connection: PooledConnection?, context: Context, history: SHistory, notifier: ImapSyncCallback?)

    abstract fun handleFolderCreate(connection: PooledConnection, context: Context, history: SHistory)

    /** The account as a log line names it: its id and masked address. */
    protected fun getAccountLabel(account: Account?): String =
        if (account == null) "null" else "${account.id}:${Logger2.maskEmail(account.email)}"

    /** The folder as a log line names it: its id and name. */
    protected fun getFolderLabel(folder: SFolder?): String =
        if (folder == null) "null" else "${folder.id}:${folder.name}"

    companion object {
        private const val TAG = "PermissionHandler"

        private val requestCounter = AtomicInteger()

        @JvmStatic
        fun isGranted(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        /**
         * Answers true at once when the permission is held; otherwise asks the system, and the
         * answer goes through handlePermissionResult.
         */
        @JvmStatic
        fun checkPermission(permission: String, callback: (Boolean) -> Unit, activity: BaseActivity) {
            if (isGranted(activity, permission)) {
                callback(true)
                return
            }
            requestPermission(permission, PermissionResultLambda(activity, permission, callback, 0), activity)
        }

        /**
         * Storage is written through the media store from Android 10 on, so only older versions
         * ask for the write permission.
         */
        @JvmStatic
        fun checkStoragePermission(activity: BaseActivity, callback: (Boolean) -> Unit) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                callback(true)
            } else {
                checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, callback, activity)
            }
        }

        /** Shows the system request; the launcher is registered for this one request only. */
        @JvmStatic
        fun requestPermission(permission: String, callback: (Boolean) -> Unit, activity: ComponentActivity) {
            Logger2.printLog(4, TAG, "[permission] request: $permission")
            var launcher: ActivityResultLauncher<String>? = null
            launcher = activity.activityResultRegistry.register(
                "permission_${permission}_${requestCounter.incrementAndGet()}",
                ActivityResultContracts.RequestPermission()
            ) { granted ->
                launcher?.unregister()
                callback(granted)
            }
            launcher.launch(permission)
        }

        @JvmStatic
        fun handlePermissionResult(activity: BaseActivity, permission: String, granted: Boolean, callback: (Boolean) -> Unit) {
            Logger2.printLog(4, TAG, "[permission] result: $permission granted=$granted ${activity.javaClass.simpleName}")
            callback(granted)
        }

        /**
         * Syncs the account's folder list with its server; completes when the sync handler reports
         * the list done (FolderSyncHandler fails it on authentication or maintenance errors).
         */
        @JvmStatic
        fun scheduleFolderSync(account: Account): Completable =
            Completable.create { emitter ->
                SyncHandlerHolder.instance.requestFolderListSync(account.id, FolderSyncHandler(account, emitter))
            }

        /** The account's stored folders (every account's for the combined one), in menu order. */
        @JvmStatic
        fun getFolderList(context: Context, account: Account): Single<List<SFolder>> =
            Single.fromCallable { MailDao.folderDao.getFolders(context, account).filterNotNull() }
    }
}
