package app.mail.sync5

import android.util.Log
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import net.daum.android.mail.command.cinnamon.model.settings.PushOptions
import com.sun.mail.imap.IMAPFolder
import com.sun.mail.imap.IMAPMessage
import javax.mail.FetchProfile
import javax.mail.Message
import javax.mail.UIDFolder
import javax.mail.search.MessageIDTerm
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import net.daum.android.mail.R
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
            else -> Logger2.printLog(Log.WARN, TAG, "[history] unknown command ${history.commandType}")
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

    /**
     * The local side of a replayed move: each of the history's messages that is not in the
     * history's destination folder yet is re-pointed there, as the local move does
     * (MoveMessagesFunction: the row's folder, then the two folders' counts), without writing a
     * new history entry.
     */
    protected fun moveMessagesToFolder(context: Context, folder: SFolder?, history: SHistory) {
        val dao = app.dao.MessageDao.instance
        val db = dao.getWritableDatabase(context)
        val destFolder = MailDao.forth.getFolderById(history.dstFolderId, db) ?: return
        var moved = 0
        var unseen = 0
        for (messageId in history.messageIds ?: LongArray(0)) {
            val message = dao.getMessageById(context, messageId) ?: continue
            if (message.folderId == history.dstFolderId) continue
            message.folderId = history.dstFolderId
            message.folder = destFolder
            dao.updateMessageById(db, message.id, app.dao.MessageDao.toFullContentValues(message))
            moved++
            if (!message.isSeen) unseen++
        }
        Logger2.printLog(Log.INFO, "HISTORY_SYNC", "[history] local move ${getFolderLabel(folder)} -> ${getFolderLabel(destFolder)} moved:$moved")
        if (moved > 0) {
            app.mail.util.MailUtils.decrementFolderCounts(db, folder, moved, unseen)
            app.mail.util.MailUtils.decrementFolderCounts(db, destFolder, -moved, -unseen)
        }
    }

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
            Logger2.printLog(Log.INFO, TAG, "[permission] request: $permission")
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
            Logger2.printLog(Log.INFO, TAG, "[permission] result: $permission granted=$granted ${activity.javaClass.simpleName}")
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

        /**
         * Makes a user folder named name: the local row (a folder of that name already there
         * raises SQLiteConstraintException), a folder-create history entry, then the account's
         * history sync, which creates it on the server and reports to callback.
         */
        @JvmStatic
        fun createUserFolder(context: Context, account: Account, name: String, callback: mail.sync2.SyncResultCallback) {
            val dao = MailDao.DEFAULT_INSTANCE
            val db = dao.getWritableDatabase(context)
            val folder = app.folder2.SFolderFactory.instantiate(net.daum.android.mail.legacy.model.folder.UserFolder::class.java)
            folder.accountId = account.id
            folder.name = name
            val values = MailDao.folderToValues(folder)
            values.put("account_id", account.id)
            folder.id = db.insertOrThrow("FOLDER", null, values)
            dao.insertHistory(db, SHistory(folder, SHistory.COMMAND_FOLDER_CREATE))
            SyncHandlerHolder.instance.requestHistorySync(account.id, callback)
        }

        /** Sends the account's push options (new-mail push mode) to the mail server. */
        @JvmStatic
        fun updatePushOptions(account: Account, options: PushOptions) {
            CinnamonAPI.Settings.patchPushOption(account, options)
        }

        /**
         * The step after an account's background sync: trims the folders that hold more messages
         * than their batch size (FolderListCommand's folder optimisation).
         */
        @JvmStatic
        fun createSyncCompletable(context: Context, account: Account): Completable =
            Completable.create(app.command.FolderListCommand(context, account))

        /**
         * After a move or copy, gives the history's messages the uids they have in the destination
         * folder (open): each is found by its Message-ID, by a server search or else by scanning
         * the folder newest first, 50 messages at a time; a message not found keeps its uid.
         */
        @JvmStatic
        fun updateMessageUids(folder: IMAPFolder, history: SHistory) {
            val context = app.mail.util.MailUtils.getAppContext()
            val dao = app.dao.MessageDao.instance
            val db = dao.getWritableDatabase(context)
            for (id in history.messageIds ?: return) {
                val message = dao.getMessageById(context, id) ?: continue
                val mid = message.getMsgId() ?: continue
                var found: Message? = folder.search(MessageIDTerm(mid)).firstOrNull()
                var end = folder.messageCount
                while (found == null && end > 0) {
                    val messages = folder.getMessages(maxOf(1, end - 50), end)
                    val profile = FetchProfile()
                    profile.add("Message-ID")
                    profile.add(UIDFolder.FetchProfileItem.UID)
                    folder.fetch(messages, profile)
                    found = messages.firstOrNull { it is IMAPMessage && it.messageID == mid }
                    end -= 50
                }
                if (found != null) {
                    val uid = folder.getUID(found)
                    Logger2.printLog(Log.INFO, TAG, "-UpdateUid [uId:${message.getUid()}] -> [folder:${folder.fullName}, uId:$uid]")
                    message.setUid(uid)
                    dao.updateMessageById(db, id, ContentValues().apply { put("uid", uid) })
                }
            }
        }

        /**
         * Tells the user that data saver keeps the app from syncing in the background, with a
         * button to the system's per-app data saver setting (also the data-saver check of the
         * debug settings and of the mail list).
         */
        @JvmStatic
        fun showDataSaverWarning(context: Context) {
            AlertDialog.Builder(context)
                .setTitle(R.string.data_saver_warning_title)
                .setMessage(R.string.data_saver_warning_message)
                .setPositiveButton(R.string.data_saver_warning_setting) { _, _ ->
                    context.startActivity(
                        Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + context.packageName))
                    )
                }
                .setNegativeButton(R.string.dialog_button_ok, null)
                .show()
        }
    }
}
