package app.command

import android.util.Log
import account.AccountManager2
import app.executor.MailThreadPool
import okhttp3.Request
import java.io.IOException
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Message
import app.folder2.SFolderFactory
import app.dao.MailDao
import app.mail.display.FeatureFlags
import net.daum.android.mail.MailApplication
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import net.daum.android.mail.legacy.exception.DefaultStatusException
import app.dao.MessageDao
import app.move.ActionKind
import app.move.MoveOption
import app.move.MoveResult
import app.ui.Logger2
import io.reactivex.Single
import mail.sync.request.EventBus
import mail.sync4.MailHelper
import mail.widget.SwitchState
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SHistory
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSpamFolder

/**
 * Runs the message commands group by group: messages are split by account or by folder, and each
 * group goes to the command's function with its account, folder and the writable database.
 */
object MessageCommands {
    private const val TAG = "MessageCommand"

    /** Server folder ids of trash and spam: a mail found there is gone from the folder it was read in. */
    @JvmField
    val folderIds = listOf("TRASH", "SPAM")

    /**
     * Splits the messages by folder and runs the action on each group with its account, folder
     * and database; the groups' results are joined in one list. A group whose account or folder
     * is gone is skipped.
     */
    @JvmStatic
    fun processByFolder(
        context: Context,
        messages: List<SMessage>,
        action: (Account, SFolder, SQLiteDatabase, List<SMessage>) -> List<SMessage?>
    ): List<SMessage?> {
        val groups = LinkedHashMap<Long, MutableList<SMessage>>()
        for (message in messages) {
            val folderId = message.folderId
            if (folderId == -1L) {
                throw RuntimeException("No Folder Found")
            }
            groups.getOrPut(folderId) { ArrayList() }.add(message)
        }

        val dao = MailDao.DEFAULT_INSTANCE
        val db = dao.getWritableDatabase(context)
        val merged = ArrayList<SMessage?>()
        for ((folderId, group) in groups) {
            if (group.isEmpty()) continue
            val account = AccountManager2.instance.getAccountById(group[0].accountId)
            val folder = dao.getFolder(context, folderId)
            if (account == null || folder == null) {
                Logger2.printLog(Log.WARN, TAG, "[history] skip group folderId=$folderId account=${account != null}")
                continue
            }
            val result = action(account, folder, db, group)
            if (result.isNotEmpty()) {
                merged.addAll(result)
            }
        }
        return merged
    }

    /**
     * Splits the messages by account and runs the action on each group; the non-null results are
     * returned in the order of the accounts' first messages.
     */
    @JvmStatic
    fun <R> processByAccount(messages: List<SMessage>, action: (Account?, List<SMessage>) -> R?): List<R> {
        val groups = LinkedHashMap<Long, MutableList<SMessage>>()
        for (message in messages) {
            groups.getOrPut(message.accountId) { ArrayList() }.add(message)
        }
        val results = ArrayList<R>()
        for ((accountId, group) in groups) {
            action(AccountManager2.instance.getAccountById(accountId), group)?.let { results.add(it) }
        }
        return results
    }

    /**
     * The messages a command works on: with includeRelated every message of each one's thread,
     * and with exceptSent without those in the account's sent folder. With nullWhenEmpty an empty
     * result is null, so the caller writes no history.
     */
    @JvmStatic
    fun filterMovableMessages(
        context: Context,
        messages: List<SMessage>,
        includeRelated: Boolean,
        exceptSent: Boolean,
        nullWhenEmpty: Boolean
    ): List<SMessage>? {
        if (messages.isEmpty()) {
            return if (nullWhenEmpty) null else messages
        }
        var out: List<SMessage> = if (includeRelated) {
            messages.flatMap { MessageDao.instance.getThreadMessages(context, it) }
        } else {
            ArrayList(messages)
        }
        if (exceptSent) {
            out = removeSentMessages(context, messages[0].accountId, out)
        }
        return if (nullWhenEmpty && out.isEmpty()) null else out
    }

    private fun removeSentMessages(context: Context, accountId: Long, list: List<SMessage>): List<SMessage> {
        val account = AccountManager2.instance.getAccountById(accountId) ?: return list
        val sentClass = if (account.isDaum) DaumSentFolder::class.java else SentFolder::class.java
        val sentFolder = MailDao.DEFAULT_INSTANCE.getFolderByType(context, accountId, sentClass) ?: return list
        return list.filter {
            if (it.folderId == sentFolder.id) {
                Logger2.printLog(Log.INFO, "DAO_COMMAND", "- removeSentMessage $it")
                false
            } else {
                true
            }
        }
    }

    /** Mail ids recorded in the history; only the mail API (Cinnamon) accounts address mails by them. */
    @JvmStatic
    fun getMailIds(messages: List<SMessage>, account: Account): Array<String> =
        if (account.isIncomingCinnamon) {
            messages.map { it.mailId ?: "" }.toTypedArray()
        } else {
            emptyArray()
        }

    /**
     * The account's folder of this type. A Daum account without a SpamFolder uses its
     * DaumSpamFolder. A missing folder is created and a folder-create history entry is recorded so
     * the server gets it too; for a Daum account the created spam or trash folder gets its fixed
     * server id.
     */
    @JvmStatic
    fun getOrCreateFolder(context: Context, account: Account, folderType: Class<out SFolder>, database: SQLiteDatabase?): SFolder {
        val dao = MailDao.DEFAULT_INSTANCE
        var folder = dao.getFolderByType(context, account.id, folderType)
        if (folder == null && folderType == SpamFolder::class.java && account.isDaum) {
            folder = dao.getFolderByType(context, account.id, DaumSpamFolder::class.java)
        }
        if (folder != null) {
            return folder
        }
        Logger2.printLog(Log.INFO, "MoveHelper", "[history]$folderType make folder cause by absence")
        val db = database ?: dao.getWritableDatabase(context)
        val created = app.util3.MailUtils.createFolder(db, account.id, folderType)
        if (account.isDaum) {
            if (folderType == SpamFolder::class.java) {
                created.folderId = "SPAM"
                dao.updateFolderInDb(db, created)
            } else if (folderType == TrashFolder::class.java) {
                created.folderId = "TRASH"
                dao.updateFolderInDb(db, created)
            }
        }
        dao.insertHistory(db, SHistory(created, SHistory.COMMAND_FOLDER_CREATE))
        return created
    }

    /** Moves the messages folder by folder into destFolder; the result holds what moved, with one entry a group. */
    @JvmStatic
    fun moveMessagesInternal(context: Context, destFolder: SFolder, messages: List<*>, option: MoveOption): MoveResult {
        val result = MoveResult()
        processByFolder(context, messages.filterIsInstance<SMessage>(), MoveMessagesFunction(destFolder, context, option, result))
        return result
    }

    /**
     * Moves the messages into destFolder as a MOVE, folder by folder; messages in the account's
     * sent folder are left where they are.
     */
    @JvmStatic
    fun moveMessages(context: Context, messages: List<SMessage>, destFolder: SFolder, threadView: Boolean, supportUndo: Boolean): Single<MoveResult> =
        Single.create(MoveMessageCommand(context, messages, destFolder, threadView, supportUndo)).map { it as MoveResult }

    /**
     * Downloads the message body (blocking the calling thread); the stored message marked fully
     * downloaded, or null when the download fails.
     */
    @JvmStatic
    fun downloadMessageOrNull(context: Context, message: SMessage): SMessage? =
        try {
            Single.create(DownloadMessageCommand(2, context, message)).blockingGet() as SMessage?
        } catch (e: Exception) {
            Logger2.error("MessageCommand", "downloadMessageOrNull", e)
            null
        }

    /** Archives the messages (with their threads in thread view). */
    @JvmStatic
    fun loadRelatedMessages(context: Context, messages: List<SMessage>, threadView: Boolean): Single<Any> =
        Single.create(HistoryMessageCommand(context, messages, threadView, 0))

    /** Deletes reserved (scheduled) mails locally and on the server; the result is the count deleted. */
    @JvmStatic
    fun deleteReservationMessages(context: Context, messages: List<SMessage>): Single<Any> =
        Single.create(HistoryMessageCommand(context, messages, false, 1))

    /** Deletes the messages; the result is the count deleted. */
    @JvmStatic
    fun deleteMessages(context: Context, messages: List<SMessage>): Single<Any> =
        Single.create(HistoryMessageCommand(context, messages, false, 2))

    /**
     * Tells the folder listeners (global event 221) the folder's current total and unread counts,
     * e.g. after messages moved or were marked read.
     */
    @JvmStatic
    fun notifyFolderStatus(accountId: Long, folder: SFolder) {
        val msg = Message.obtain()
        msg.what = 221
        msg.data = MailHelper.folderCountBundle(SFolderFactory.idOf(folder.javaClass), folder.totalCount, accountId, folder.id, folder.unreadCount)
        EventBus.post(msg)
    }

    /**
     * Tells the screens (global event 527, "sync updated", read back as a SyncEvent) that the
     * account's folder was synced; folderId -1 stands for every folder of the account.
     */
    @JvmStatic
    fun notifyFolderSync(accountId: Long, folderId: Long) {
        val msg = Message.obtain()
        msg.what = 527
        msg.data = Bundle().apply {
            putLong("accountId", accountId)
            putLong("folderId", folderId)
        }
        EventBus.post(msg)
    }

    /**
     * "Move together": the server moves every mail of the messages' senders to destFolder (mail
     * API accounts). The messages' folders and destFolder are then synced again so the local
     * lists follow, and the screens are told (notifyFolderSync). The result is the number of mails
     * the server moved; nothing moved is an error.
     */
    @JvmStatic
    fun moveMessagesByAddress(messages: List<SMessage>, account: Account, destFolder: SFolder): Single<Int> =
        CinnamonAPI.Message.moveWithAddress(account, messages, destFolder.folderId).map { result ->
            if (!result.partialSuccess) throw DefaultStatusException("moveWithAddress fail")
            val context = MailApplication.getInstance().applicationContext
            val folders = messages.mapNotNull { MailDao.DEFAULT_INSTANCE.getFolder(context, it.folderId) } + destFolder
            val syncManager = FeatureFlags.getSyncManager(context, account, null)
            try {
                for (folder in folders.distinctBy { it.id }) {
                    syncManager.syncRange(0, 20, folder)
                }
            } finally {
                syncManager.close()
            }
            notifyFolderSync(account.id, -1)
            result.succeeded.size
        }

    /** Reports the messages as spam. */
    @JvmStatic
    fun spam(context: Context, messages: List<SMessage>): Single<Any> =
        Single.create(HistoryMessageCommand(context, messages, false, 3))

    /** Cancels the spam report of the messages: they move back to each account's inbox. */
    @JvmStatic
    fun unspam(context: Context, messages: List<SMessage>): Single<Any> =
        Single.create(HistoryMessageCommand(context, messages, false, 4))

    /** Cancels the sending of the sent mails to their recipients. */
    @JvmStatic
    fun cancelSent(messages: List<Any?>, account: Account?): Single<Any> =
        Single.create(CancelSentOrDeleteSentCommand(messages, account, 0))

    /** Deletes the read-receipt entries of the sent mails. */
    @JvmStatic
    fun deleteSentNoti(messages: List<Any?>, account: Account?): Single<Any> =
        Single.create(CancelSentOrDeleteSentCommand(messages, account, 1))

    /** Moves the messages to each account's trash; the results of the accounts are joined. */
    @JvmStatic
    fun moveMessagesAsync(context: Context, messages: List<SMessage>, threadView: Boolean, supportUndo: Boolean): Single<MoveResult> =
        Single.fromCallable {
            val merged = MoveResult()
            for (result in processByAccount(messages, MoveToTrashFunction(context, threadView, supportUndo))) {
                merged.movedList.addAll(result.movedList)
                merged.moveInfoList.addAll(result.moveInfoList)
            }
            merged
        }

    /** Marks the messages read (seen) or unread; the result is the messages that changed. */
    @JvmStatic
    fun loadMessages(context: Context, messages: List<SMessage>, seen: Boolean, threadView: Boolean): Single<List<SMessage?>> =
        Single.create { emitter ->
            val changed = processByFolder(context, messages, MarkSeenFunction(context, threadView, seen, emitter))
            if (!emitter.isDisposed) emitter.onSuccess(changed)
        }

    /** Stars or unstars one message; the result is the messages that changed. */
    @JvmStatic
    fun starMessage(context: Context, message: SMessage, star: SwitchState): Single<List<SMessage?>> =
        Single.fromCallable { processByFolder(context, listOf(message), MarkImportantFunction(context, false, star)) }

    /**
     * Calls each read-receipt ("sent noti") url once with a GET on the mail pool, as the message
     * was opened; a url not starting with "http" is cut to where "http" starts. A non-200 answer is
     * only reported. With clear the list is emptied once every url is handed to the pool (joined
     * from the older read screen's sent-noti processor).
     */
    @JvmStatic
    fun sendNotis(urls: MutableList<String>, clear: Boolean) {
        for (url in ArrayList(urls)) {
            MailThreadPool.pool.execute {
                var target = url
                if (!target.startsWith("http") && target.contains("http")) {
                    target = target.substring(target.indexOf("http"))
                }
                try {
                    Logger2.info("SentNotiProccessor", "[read][sentnoti] callSentNoti url:$url")
                    val client = app.mail.util2.MailUtils.buildHttpClient(true, false, 10000L, 30000L)
                    client.newCall(Request.Builder().url(target).get().build()).execute().use { res ->
                        if (res.code != 200) {
                            Logger2.writeCrashReport("SentNotiProccessor", "[read][sentnoti] sent noti fail url:$url", RuntimeException("sent noti fail url:$url"))
                        }
                    }
                } catch (e: IOException) {
                    Logger2.error("SentNotiProccessor", e.message ?: "", e)
                } catch (e: RuntimeException) {
                    Logger2.error("SentNotiProccessor", e.message ?: "", e)
                }
            }
        }
        if (clear) {
            urls.clear()
        }
    }
}
