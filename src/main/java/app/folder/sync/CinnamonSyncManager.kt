/*
 * Keeps an account's local mail store in step with the Cinnamon mail API. A folder sync enters at
 * syncRange, which runs syncMessages and then downloads the local rows of the same range with
 * startDownloads. syncMessages refreshes the folder under the inherited write lock when starting
 * at index 0, clamps the page and hands a SyncFolderTask to setListener. Server pages are
 * reconciled by updateOrDeleteAndReturnInserts, which merges two newest-first lists and writes all
 * changes in one transaction. History replay, folder-list refresh, single-message fetch and
 * download share the inherited account, lock and cancel flag.
 */
package app.folder.sync

import android.util.Log
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.text.TextUtils

import cinnamon.api.CinnamonMailApi
import cinnamon.CinnamonDownloadTask
import cinnamon.startDownloads
import app.move.ReadOnlyMessage
import app.ui.Logger2
import app.ui.MessageUtils
import connection.ReleasableAccountState
import app.dao.MailDao
import app.dao.MessageDao
import download.ProgressCallback
import app.error2.CodedException
import app.executor.ThreadPools
import app.folder2.SFolderFactory
import app.mail.sync5.MailSessionStore
import login.LoginInterface
import app.folder.AppUtils
import app.folder.FolderTypes
import util.MailUtils
import app.device.CipherManager
import io.reactivex.Completable
import mail.sync3.AbstractSyncManager
import mail.sync3.HistoryReplayTask
import mail.sync3.ImapSyncCallback
import mail.sync3.SyncFolderTask
import app.cinnamon.inline.SyncHandlerParam
import unnamed.CommonUtils
import javax.mail.MessagingException
import com.sun.mail.imap.IMAPFolder
import javax.mail.Message
import javax.mail.internet.MimeMessage

import java.util.Calendar
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMailCommonBody
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMessageHeaderItem
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.ImportantFolder
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumImportantFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder

class CinnamonSyncManager(context: Context, account: Account, param: SyncHandlerParam?) :
    AbstractSyncManager(context, account, param) {
    /**
     * Both hooks do nothing; the object is only passed to HistoryReplayTask in syncHistory, so
     * per-folder and per-account events from that task end here.
     */
    val perfTrace = object : ImapSyncCallback {
        override fun onFolderSynced(context: Context, account: Account, folder: SFolder?, imapFolder: IMAPFolder?) {}
        override fun onAccountSynced(context: Context, account: Account) {}
    }
    /**
     * Created once in init and passed to every HistoryReplayTask this manager starts, so all
     * history replays share the same instance.
     */
    val syncState: ReleasableAccountState

    init {
        LoginInterface.getLoginData(account, false)
        syncState = ReleasableAccountState(account)
    }

    /**
     * The order matches the merge in updateOrDeleteAndReturnInserts, which compares received date,
     * then mail id, then uid, all newest first; local rows read in any other order would pair the
     * wrong messages.
     */
    override fun getSyncType(): String = "received_date desc, mailid desc, uid desc"

    /**
     * Code 211 is posted before any download and the message count after. runBlocking holds the
     * calling thread until every job launched in its scope has finished, so the closing notice
     * follows all downloads.
     */
    fun downloadAndSyncMessages(context: Context, folder: SFolder, messages: List<SMessage>) {
        // Counted before downloads start, so the closing notice reports the size of the list
        // passed in, whatever each download's outcome.
        val messageCount = messages.size
        sendMessageSync(211, folder, -1L)
        val account: Account = account
        kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.Default) {
            startDownloads(this, messages as List<ReadOnlyMessage>, context, account, FolderSyncJob(this@CinnamonSyncManager, folder))
        }

        Logger2.printLog(Log.VERBOSE, "CinnamonDownloadTask", "[cinnamon sync download] wait all done")
        sendMessageDownload(messageCount, folder)
    }

    /**
     * System folders keep their total in account settings and are announced at once. Other folders
     * are written only when the server total differs: stored 120 against remote 125 updates the
     * row, while 125 against 125 writes nothing.
     */
    fun updateFolderTotalCount(folder: SFolder, remoteTotalCount: Int) {
        if (FolderTypes.isSystemFolderId(folder.folderId)) {
            account.settings
                .setSpecialFolderTotalCount(folder.folderId, remoteTotalCount)
            sendFolderSync(folder, remoteTotalCount, 0)
            return
        }
        if (remoteTotalCount != folder.totalCount) {
            CommonUtils.logWithIds(
                "[cinnamon sync] update total count =",
                remoteTotalCount,
                Log.INFO,
                "CinnamonSyncManager"
            )
            folder.totalCount = remoteTotalCount
            MailDao.DEFAULT_INSTANCE.updateFolder(context, folder)
            return
        }
    }

    /**
     * Returns the server messages that have no local row, after applying updates, deletes and flag
     * changes for the others. A canceled sync returns null before any database work. With an empty
     * remoteList it can only delete or flag local rows.
     */
    fun updateOrDeleteAndReturnInserts(
        folder: SFolder,
        remoteList: List<*>,
        startIndex: Int,
        syncCount: Int
    ): ArrayList<SMessage>? {
        val account = account
        Logger2.printLog(
            Log.DEBUG, "CinnamonSyncManager",
            "[cinnamon sync] updateOrDeleteAndReturnInsertMessageList account:" + describeAccount(account) + " folder:"
                    + describeFolder(folder) + " startIndex:" + startIndex + " syncCount:" + syncCount
        )
        if (isCanceled) {
            return null
        }
        val context = context
        @Suppress("UNCHECKED_CAST")
        val convertedMessages = app.util.MailUtils.convertCinnamonMails(context, account, folder, remoteList as List<CinnamonMailCommonBody>)
        // mails that pending move histories of this folder still hold are left out of the sync
        val movingMailIds = HashSet<String>()
        val historyLookup = MailDao.DEFAULT_INSTANCE
        val accountId = account.id
        // Histories are read for this account with 0 as the last argument. Only entries of command
        // type 1, 2, 8 or 9 whose folder id equals this folder's id contribute mail ids, and a
        // null id list adds none.
        for (history in historyLookup.getHistories(historyLookup.getWritableDatabase(context), accountId, 0).filterNotNull()) {
            val commandType = history.commandType
            if ((commandType == 1 || commandType == 2 || commandType == 8 || commandType == 9)
                && history.folderId == folder.id
            ) {
                for (mailId in history.mailIds.orEmpty()) {
                    Logger2.printLog(Log.VERBOSE, "CinnamonSyncManager", "[history] this message will be move mailId =" + mailId)
                    movingMailIds.add(mailId)
                }
            }
        }
        val remoteMessages: ArrayList<SMessage>
        if (movingMailIds.size > 0) {
            remoteMessages = ArrayList()
            for (message in convertedMessages) {
                if (movingMailIds.contains(message.mailId)) {
                    Logger2.printLog(
                        Log.INFO, "CinnamonSyncManager",
                        "[history] this message will be move so ignore at sync process mailId="
                                + message.mailId + " s:" + Logger2.maskString(message.getDisplaySubject())
                    )
                    continue
                }
                remoteMessages.add(message)
            }
        } else {
            // With nothing held back, the converted list is used as it stands.
            remoteMessages = convertedMessages
        }
        // The local window starts at the same index but reaches 500 rows past the batch size; a
        // batch size of 100, for example, reads up to 600 local rows.
        val localMessages = getClientMessages(startIndex, getBatchSize(account, folder) + 500, folder)
        val inserts = ArrayList<SMessage>()
        val updates = ArrayList<SMessage>()
        val legacyUpdates = ArrayList<SMessage>()
        val deletes = ArrayList<SMessage>()
        val flags = ArrayList<SMessage>()
        // Each loop step advances one index or both, so the loop ends once both indices have
        // passed the ends of their lists.
        var localIndex = 0
        var remoteIndex = 0
        // both lists are ordered newest first and are walked side by side
        while (true) {
            // Writes happen only after the whole walk. With nothing to update, delete or flag, no
            // transaction is opened and only the inserts are returned.
            if (remoteIndex >= remoteMessages.size && localIndex >= localMessages.size) {
                if (updates.size > 0 || deletes.size > 0 || flags.size > 0 || legacyUpdates.size > 0) {
                    // A null database fails the non-null assertion before any write, and the
                    // finally block then skips endTransaction.
                    val database: SQLiteDatabase? = MessageDao.instance.getWritableDatabase(context)
                    try {
                        // All four groups are written in one transaction. If any write throws,
                        // setTransactionSuccessful is skipped, endTransaction rolls the group back
                        // and the exception leaves the method.
                        database!!.beginTransaction()
                        for (message in legacyUpdates) {
                            Logger2.printLog(
                                Log.INFO, "CinnamonSyncManager",
                                "[cinnamon sync] legacy update message mailId:" + message.mailId + " =>"
                                        + describeMessage(message) + " seen:" + message.isSeen + " mailStatusMask:"
                                        + java.lang.Long.toHexString(message.mailStatusMask)
                            )
                            // Legacy matches get their download state reset rather than having
                            // their fields overwritten.
                            MessageDao.instance.resetDownloadState(database, message)
                        }
                        for (message in updates) {
                            Logger2.printLog(
                                Log.VERBOSE, "CinnamonSyncManager",
                                "[cinnamon sync] update message mailId:" + message.mailId + " =>"
                                        + describeMessage(message) + " seen:" + message.isSeen + " mailStatusMask:"
                                        + java.lang.Long.toHexString(message.mailStatusMask)
                            )
                            MessageDao.instance.updateMessageFields(database, message)
                        }
                        for (message in deletes) {
                            Logger2.printLog(
                                Log.INFO, "CinnamonSyncManager",
                                "[cinnamon sync] delete message:" + message.mailId + " s:" + describeMessage(message)
                            )
                            MessageDao.instance.deleteMessage(context, database, message)
                        }
                        for (message in flags) {
                            Logger2.printLog(
                                Log.VERBOSE, "CinnamonSyncManager",
                                "[cinnamon sync] flag message:" + message.mailId + " s:" + describeMessage(message)
                                        + " flag:" + message.isImportant + " mailStatusMask:"
                                        + java.lang.Long.toHexString(message.mailStatusMask)
                            )
                            // Flags only come from unread and important views. A row missing from
                            // an unread view is marked seen, and a row missing from an important
                            // view loses its important flag, before the status is written.
                            if (folder !is UnreadFolder && folder !is DaumUnreadFolder) {
                                if (folder is ImportantFolder || folder is DaumImportantFolder) {
                                    message.updateImportant(false)
                                }
                            } else {
                                message.updateSeen(true)
                            }
                            MessageDao.instance.updateMailStatus(database, message)
                        }
                        // Changed messages are announced with code 204 only when nothing is to be
                        // inserted; when inserts exist, this method sends no such notice.
                        if ((legacyUpdates.size > 0 || updates.size > 0 || flags.size > 0) && inserts.size == 0) {
                            val changedMessages = ArrayList<SMessage>()
                            changedMessages.addAll(legacyUpdates)
                            changedMessages.addAll(updates)
                            changedMessages.addAll(flags)
                            sendMessageIdsSync(204, changedMessages, folder)
                        }
                        database.setTransactionSuccessful()
                    } finally {
                        if (database != null) {
                            try {
                                // A failure in endTransaction is logged and not rethrown, so the
                                // inserts are still returned.
                                database.endTransaction()
                            } catch (e: SQLiteException) {
                                Logger2.error(
                                    "CinnamonSyncManager",
                                    "updateOrDeleteAndReturnInsertCinnamonMessageList endtrancsaction", e
                                )
                            }
                        }
                    }
                }
                return inserts
            }
            if (remoteIndex >= remoteMessages.size) {
                // Leftover local rows count as gone from the server only when this page reaches
                // the end of the folder, e.g. totalCount 30 with startIndex 0 and syncCount 40
                // gives 30 <= 40.
                if (folder.totalCount <= startIndex + syncCount) {
                    // Normal folder types delete the leftover row, unread and important views flag
                    // it, and any other folder kind leaves it untouched.
                    if (FolderTypes.isNormalFolderType(SFolderFactory.idOf(folder.javaClass))) {
                        logSyncDiff(remoteMessages, localMessages, remoteIndex, localIndex, "Delete")
                        deletes.add(localMessages[localIndex])
                    } else if (folder is DaumUnreadFolder || folder is UnreadFolder
                        || folder is DaumImportantFolder || folder is ImportantFolder
                    ) {
                        logSyncDiff(remoteMessages, localMessages, remoteIndex, localIndex, "Flag")
                        flags.add(localMessages[localIndex])
                    }
                }
                // In normal folder types, any leftover local row at or past the batch size is also
                // queued for deletion. With a batch size of 100, the local row at index 100 goes
                // even when the server still holds more mail.
                if (FolderTypes.isNormalFolderType(SFolderFactory.idOf(folder.javaClass))
                    && localIndex >= getBatchSize(account, folder)
                ) {
                    deletes.add(localMessages[localIndex])
                }
                localIndex++
                continue
            }
            // The local list is exhausted, so every remaining server message is new.
            if (localIndex >= localMessages.size) {
                logSyncDiff(remoteMessages, localMessages, remoteIndex, localIndex, "Insert")
                inserts.add(remoteMessages[remoteIndex])
                remoteIndex++
                continue
            }
            val remoteMessage = remoteMessages[remoteIndex]
            val localMessage = localMessages[localIndex]
            // Ties on received date fall to the mail id compared as strings, and to the uid
            // difference when either mail id is null. For example, equal dates with remote id "b"
            // and local id "a" give a positive order.
            val compareTo = remoteMessage.getReceivedDate().compareTo(localMessage.getReceivedDate())
            val order: Long
            if (compareTo == 0) {
                val mailId = remoteMessage.mailId
                val localMailId = localMessage.mailId
                order = if (mailId != null && localMailId != null) {
                    mailId.compareTo(localMailId).toLong()
                } else {
                    (remoteMessage.getUid() - localMessage.getUid()).toLong()
                }
            } else {
                order = compareTo.toLong()
            }
            // Both lists run newest first, so a negative order means the local row is newer than
            // the current server row and has no match on the server. For example, remote date 100
            // against local date 200 queues the local row; only localIndex advances.
            if (order < 0L) {
                if (folder !is UnreadFolder && folder !is ImportantFolder
                    && folder !is DaumUnreadFolder && folder !is DaumImportantFolder
                ) {
                    logSyncDiff(remoteMessages, localMessages, remoteIndex, localIndex, "Delete")
                    deletes.add(localMessages[localIndex])
                } else {
                    logSyncDiff(remoteMessages, localMessages, remoteIndex, localIndex, "Flag")
                    flags.add(localMessages[localIndex])
                }
                localIndex++
            } else if (order > 0L) {
                logSyncDiff(remoteMessages, localMessages, remoteIndex, localIndex, "Insert")
                inserts.add(remoteMessages[remoteIndex])
                remoteIndex++
            } else {
                // The server copy takes the local row id so that the later write targets the
                // existing row.
                val storedMessage = localMessages[localIndex]
                val syncedMessage = remoteMessages[remoteIndex]
                syncedMessage.id = storedMessage.id
                // placeholder addresses, three 2014 mails and empty sizes take the legacy update
                var legacyUpdate = true
                // The block runs when the account email is null or contains "undefined@", or when
                // none of the stored To, From, Cc, Bcc, References and Reply-To values contains
                // it. A normal account email with a stored From containing "undefined@" therefore
                // skips the block and takes the legacy update.
                if (account.email == null || account.email.contains("undefined@")
                    || (storedMessage.to?.contains("undefined@") != true)
                    && (storedMessage.from?.contains("undefined@") != true)
                    && (storedMessage.cc?.contains("undefined@") != true)
                    && (storedMessage.bcc?.contains("undefined@") != true)
                    && (storedMessage.references?.contains("undefined@") != true)
                    && (storedMessage.replyTo?.contains("undefined@") != true)
                ) {
                    // Mail ids are compared exactly. A match counts only when the stored received
                    // date falls in calendar year 2014 in the device's default time zone.
                    val legacyMailIds = arrayOf("0000000000002dh", "0000000000002di", "0000000000002dj")
                    var legacyMail = false
                    for (legacyMailId in legacyMailIds) {
                        if (storedMessage.mailId != null && storedMessage.mailId == legacyMailId) {
                            val calendar = Calendar.getInstance()
                            calendar.time = Date(storedMessage.getReceivedDate())
                            if (calendar.get(Calendar.YEAR) == 2014) {
                                legacyMail = true
                                break
                            }
                        }
                    }
                    // A stored size of 0 also leads to the legacy update, even when the mail id
                    // matched none of the listed ids.
                    if (!legacyMail && storedMessage.size != 0L) {
                        logSyncDiff(remoteMessages, localMessages, remoteIndex, localIndex, "Update")
                        updates.add(syncedMessage)
                        legacyUpdate = false
                    }
                }
                if (legacyUpdate) {
                    logSyncDiff(remoteMessages, localMessages, remoteIndex, localIndex, "Legacy-Update")
                    legacyUpdates.add(syncedMessage)
                }
                remoteIndex++
                localIndex++
            }
        }
    }

    /**
     * Body, MIME, row-id and attachment fetches are not served by these overrides; each one throws
     * MessagingException.
     */
    override fun fetchMessageBody(context: Context, folder: SFolder, message: SMessage, messages: MutableList<app.attachment.Attachment>) {
        throw MessagingException("not supported")
    }

    override fun fetchMimeMessages(header: MimeMessage, folder: SFolder): Array<Message> {
        throw MessagingException("not supported")
    }

    override fun findMessageByMailId(mailId: String, folder: SFolder): SMessage? {
        Logger2.printLog(
            Log.INFO, "CinnamonSyncManager",
            "[cinnamon sync] ={ syncMessage account:" + describeAccount(account) + " folder:" + describeFolder(folder) + " mid:" + mailId
        )
        // Joined from the older Cinnamon syncMessage: the mail is fetched with its supported
        // headers, converted as a list of one, given the header values (each read on its own, an
        // unparsable Date gives 0) and stored; a row that already exists supplies its id.
        return MailUtils.withWriteLock(this.lock, app.ui.Provider {
            // Set right after conversion, so a constraint failure during insert can look up the
            // stored row. A failure before that point leaves it null.
            var serverMessage: SMessage? = null
            try {
                val mail = CinnamonMailApi.getMail(account, mailId, CinnamonMessageHeaderItem.getSupportHeaders())
                val message = app.util.MailUtils.convertCinnamonMails(context, account, folder, listOf(mail))[0]
                serverMessage = message
                message.accountId = account.id
                try {
                    message.inReplyTo = mail.getHeader("In-Reply-To")
                } catch (e: Exception) {
                    Logger2.reportError("[SYNC_FAIL] in-reply-to", e)
                }
                try {
                    message.references = mail.getHeader("References")
                } catch (e: Exception) {
                    Logger2.reportError("[SYNC_FAIL] reference", e)
                }
                try {
                    message.setMsgId(mail.getHeader("Message-Id"))
                } catch (e: Exception) {
                    Logger2.reportError("[SYNC_FAIL] message id", e)
                }
                try {
                    message.setReceivedSpf(mail.getHeader("Received-SPF"))
                } catch (e: Exception) {
                    Logger2.reportError("[SYNC_FAIL] spf", e)
                }
                try {
                    val value = mail.getHeader("Date")
                    if (!TextUtils.isEmpty(value)) {
                        // A null or empty Date header leaves the received date as conversion set
                        // it; only a parse failure forces 0.
                        message.setReceivedDateFromHeader(javax.mail.internet.MailDateFormat().parse(value).time)
                    }
                } catch (e: Exception) {
                    message.setReceivedDateFromHeader(0)
                    Logger2.reportError("[SYNC_FAIL] received_Date", e)
                }
                insertMessage(context, account, message)
            } catch (ec: android.database.sqlite.SQLiteConstraintException) {
                // The lookup uses the account, folder and uid of the converted message. When no
                // row is found, or the message was never set, the constraint error is rethrown.
                val stored = serverMessage?.let { MessageDao.instance.getMessageByUid(context, it.accountId, it.folderId, it.getUid()) }
                if (stored != null) {
                    serverMessage!!.id = stored.id
                } else {
                    throw ec
                }
            } finally {
                Logger2.printLog(Log.INFO, "CinnamonSyncManager", "[cinnamon sync] }= syncMessage")
            }
            serverMessage
        }) as SMessage?
    }

    @Throws(MessagingException::class)
    override fun findMessageById(messageId: Long, folder: SFolder): SMessage {
        throw MessagingException("not support method")
    }

    @Throws(MessagingException::class)
    override fun fetchAttachment(
        context: Context, folder: SFolder, message: SMessage,
        attachmentIndex: Int, callback: ProgressCallback
    ) {
        throw MessagingException("not supported")
    }

    override fun syncMessages(fromIndex: Int, count: Int, folder: SFolder) {
        var fromIndex = fromIndex
        var count = count
        val account = account
        Logger2.printLog(
            Log.INFO, "CinnamonSyncManager",
            "[cinnamon sync] ={ syncMessages account:" + describeAccount(account) + " folder:" + describeFolder(folder)
                    + " from:" + fromIndex + " count:" + count
        )
        var syncFolder = folder
        sendFolderStatusSync(syncFolder, 201)
        try {
            if (TextUtils.isEmpty(syncFolder.name)) return
            // Only the first page refreshes the folder: FolderSyncJob runs under the write lock,
            // and its result replaces syncFolder for the rest of the call.
            if (fromIndex == 0) {
                val lock = this.lock

                syncFolder = MailUtils.withWriteLock(lock, FolderSyncJob(this, syncFolder)) as SFolder
            }
            val batchSize = getBatchSize(account, syncFolder)
            // Pages are clamped to the batch size. Batch 100, fromIndex 80 and count 40 give count
            // 20. At fromIndex 100 the count becomes 0, and an empty server list is merged before
            // returning, which can only delete or flag local rows.
            if (fromIndex + count > batchSize) {
                count = batchSize - fromIndex
                if (count <= 0) {
                    updateOrDeleteAndReturnInserts(syncFolder, ArrayList<Any>(), fromIndex, count)
                    return
                }
            }
            // The clamped range goes to a SyncFolderTask, with 1 as its last argument, through
            // setListener.
            this.setListener(SyncFolderTask(this, syncFolder, fromIndex, count, 1))
        } finally {
            Logger2.printLog(Log.INFO, "CinnamonSyncManager", "[cinnamon sync] syncMessages }=")
            // Codes 201 and 205 bracket every call, including the early return for a folder with
            // an empty name.
            sendFolderStatusSync(syncFolder, 205)
        }
    }

    /**
     * The override downloads inline image attachments. It returns at once when
     * hasPendingAttachment reports none. Otherwise it runs one blocking Completable per inline
     * attachment, built from a MailSessionStore that gets this manager, the attachment, the shared
     * builder, the raw URL and the context.
     */
    override fun deleteMessage(context: Context, folder: SFolder, message: SMessage) {
        val sb = StringBuilder()
        val attachments =
            MessageDao.instance.getAttachments(context, message)

        if (!MessageUtils.hasPendingAttachment(context, attachments)) {
            return
        }
        val account = account
        Logger2.printLog(
            Log.DEBUG, "CinnamonSyncManager",
            "[cinnamon sync] ={ downloadAllInlineImageAttachments account:" + describeAccount(account) + " folder:" + describeFolder(folder) + " message:" + describeMessage(message)
        )
        for (attachment in attachments) {
            if (!attachment.isInline) continue

            val imageUrl = AppUtils.buildAttachmentRawUrl(context, account, message, attachment)
            Logger2.printLog(Log.DEBUG, "CinnamonSyncManager", "downloadAllInlineImageAttachments download:$imageUrl")
            val publisherEvent = MailSessionStore()
            publisherEvent.cache = this
            publisherEvent.database = attachment
            publisherEvent.insertAdapter = sb
            publisherEvent.transaction = imageUrl
            publisherEvent.lock = context
            val source = Completable.create(publisherEvent)
            try {
                // An exception from one attachment does not stop the loop; the next attachment is
                // still tried.
                source.blockingAwait()
            } catch (e: Exception) {
            }
        }

        // Any text left in the builder after all attachments turns the call into a CodedException
        // with CODE_UNKNOWN carrying that text.
        if (sb.length > 0) {
            throw CodedException(CodedException.CODE_UNKNOWN, sb.toString())
        }
    }

    override fun updateMessage(context: Context, folder: SFolder?, message: SMessage?) {
        if (message == null) return

        // An unsaved message (id 0) with no stored row for its mail id is inserted first, with
        // received SPF set to "receiving". An insert failure is only logged, so the download still
        // starts. The mail id must not be null, or the assertion throws.
        if (message.id == 0L) {
            val accountId = message.accountId

            val messageResult = MessageDao.instance.findByAccountMailId(context, message.mailId!!, accountId)
            if (messageResult == null) {
                message.setReceivedSpf("receiving")
                try {
                    insertMessage(context, account, message)
                } catch (e: Exception) {
                    Logger2.error("CinnamonSyncManager", "message=" + message.mailId + " s:" + message.subject, e)
                }
            }
        }

        val account = account
        Logger2.printLog(
            Log.INFO, "CinnamonSyncManager",
            "[cinnamon sync] ={ downloadMessage account:" + describeAccount(account) + " folder:" + describeFolder(folder) + " dMessage:" + message.mailId
        )

        // The task is built with an encrypt cipher from the shared CipherManager instance and runs
        // on the common pool.
        val cipherManager = CipherManager.lazyInstance.value as CipherManager
        val cipher = CipherManager.encryptCipher(cipherManager)
        val future = ThreadPools.commonPool.submit(
            CinnamonDownloadTask(
                context,
                cipher,
                message
            )
        )

        try {
            // The wait is at most one minute. On timeout the task is cancelled with interruption.
            // Timeouts and task failures both surface as MessagingException. A null result or null
            // folder sends no 204 notice.
            val resultMessage = future.get(1L, TimeUnit.MINUTES)
            if (resultMessage != null && folder != null) {
                sendMessageSync(204, folder, resultMessage.id)
            }
        } catch (e: ExecutionException) {
            throw MessagingException("fail message download", e)
        } catch (e: TimeoutException) {
            future.cancel(true)
            throw MessagingException("fail message download", e)
        } finally {
            Logger2.printLog(Log.INFO, "CinnamonSyncManager", "[cinnamon sync] }= downloadMessage")
        }
    }

    /**
     * Codes 301 and 302 bracket the call even when it stops early, either for lack of network or
     * because the account has many authentication failures. Otherwise a HistoryReplayTask sharing
     * syncState and the no-op perfTrace becomes the listener.
     */
    override fun syncHistory() {
        val account = account
        Logger2.printLog(Log.DEBUG, "CinnamonSyncManager", "[cinnamon sync] ={ syncHistory " + describeAccount(account))
        sendAccountSync(301)

        try {
            if (!MailUtils.isNetworkAvailable(context)) {
                Logger2.printLog(
                    Log.WARN, "CinnamonSyncManager",
                    "[cinnamon sync] no network for history" + Logger2.maskEmail(account.email)
                )
                return
            }

            if (account.isManyAuthenticationFailed) {
                Logger2.printLog(
                    Log.WARN, "CinnamonSyncManager",
                    "[cinnamon sync] auth failed account:" + Logger2.maskEmail(account.email)
                )
                return
            }

            this.setListener(HistoryReplayTask(this, SharedContextHolder.instance, syncState, perfTrace))
            return
        } finally {
            Logger2.printLog(Log.DEBUG, "CinnamonSyncManager", "[cinnamon sync] syncHistory }=")
            sendAccountSync(302)
        }
    }

    /**
     * A null folder does nothing beyond logging. A canceled sync skips syncMessages but still
     * reads and downloads the local rows of the range. Any throwable is logged with the closing
     * marker and rethrown.
     */
    override fun syncRange(startIndex: Int, count: Int, folder: SFolder?) {
        Logger2.debug(
            "CinnamonSyncManager",
            "[cinnamon sync] ={ syncAndDownloadMessages account:" + describeAccount(account) + " folder:" + describeFolder(folder) + " startIndex:" + startIndex + " syncCount:" + count
        )

        if (folder != null) {
            try {
                if (!isCanceled) {
                    syncMessages(startIndex, count, folder)
                }

                // Local rows for the same range are read only after syncMessages returns, then
                // passed on for download.
                val messages = getMessagesLocked(startIndex, count, folder)
                downloadAndSyncMessages(this.context, folder, messages)
            } catch (e: Throwable) {
                Logger2.debug(
                    "CinnamonSyncManager",
                    "[cinnamon sync] }= syncAndDownloadMessages "
                )
                throw e
            }
        }
        Logger2.debug("CinnamonSyncManager", "[cinnamon sync] }= syncAndDownloadMessages ")
    }

    /**
     * Code 1 is posted first. When the ALL folder is set to sync, only it (40 messages) and the
     * sent folder (20) are synced, and a missing sent folder makes the second call a no-op.
     * Otherwise every local folder set to sync whose class is listed gets its newest 20, and the
     * rest are logged as skipped.
     */
    override fun reset() {
        sendAccountSync(1)
        val account = account
        Logger2.printLog(Log.INFO, "CinnamonSyncManager", "[cinnamon sync] ={ sync all() " + describeAccount(account))
        try {
            val totalFolder: SFolder =
                SFolderFactory.instantiate(DaumAllFolder::class.java)
            if (account.settings.isSyncFolder(totalFolder)) {
                syncRange(0, 40, totalFolder)
                val sentFolder: SFolder? =
                    MailDao.DEFAULT_INSTANCE.getFolderByType(context, account.id, DaumSentFolder::class.java)
                syncRange(0, 20, sentFolder)
            } else {
                val folders: List<SFolder> =
                    MailDao.DEFAULT_INSTANCE.getFolders(context, account).filterNotNull()
                var i = 0
                while (i < folders.size) {
                    val folder: SFolder = folders.get(i)

                    // The class list is rebuilt for each folder. Matching uses exact class
                    // equality, so a subclass of a listed class does not match.
                    val folderClasses = FolderTypes.getFolderClasses().toMutableList()
                    folderClasses.add(DaumSentFolder::class.java)
                    var synced = false
                    for (folderClass in folderClasses) {
                        if (folder.javaClass != folderClass || !account.settings.isSyncFolder(folder)) continue

                        syncRange(0, 20, folder)
                        synced = true
                        break
                    }
                    if (!synced) {
                        Logger2.printLog(Log.INFO, "CinnamonSyncManager", "[cinnamon sync] skip folder" + describeFolder(folder))
                    }
                    i++
                }
            }
        } finally {
            Logger2.printLog(Log.INFO, "CinnamonSyncManager", "[cinnamon sync] sync all() }=")
        }
    }

    override fun onAccountChanged(account: Account) {
        Logger2.printLog(Log.INFO, "CinnamonSyncManager", "[cinnamon sync] ={ syncFolder account:" + describeAccount(account))
        sendAccountSync(101)
        // As the older Cinnamon sync did: the ALL and UNREAD totals are fetched on the pool beside
        // the folder list; the server's folders become the local ones (updated exactly, then the
        // local folders the server no longer has are deleted). Without a list nothing changes.
        setListener(app.ui.Provider {
            // Both count fetches run on the pool without being awaited. Their totals land in
            // account settings, not in this Provider, which returns null.
            ThreadPools.commonPool.execute { fetchUnreadCount(account, "ALL") }
            ThreadPools.commonPool.execute { fetchUnreadCount(account, "UNREAD") }
            val infos = CinnamonAPI.Folder.list(account)
            if (infos != null) {
                val serverFolders = ArrayList(app.mail.util2.MailUtils.createFoldersFromInfo(account, infos))
                insertOrUpdateFolders(serverFolders, true)
                deleteNotExistsFolders(serverFolders)
            } else {
                Logger2.printLog(Log.INFO, "CinnamonSyncManager", "[cinnamon sync] no server folder skip")
            }
            null
        })
    }

    companion object {
        @JvmField
        val ZERO_VALUE = 0

        /**
         * Asks for one mail from offset 0 in the named folder only to read the list's total, which
         * is stored in account settings under that folder id and returned. A total of 37 for
         * "UNREAD" stores and returns 37. No network, a null list or any exception returns 0.
         */
        fun fetchUnreadCount(account: Account, folderId: String): Int {
            var totalCount = 0
            try {
                if (MailUtils.isNetworkAvailable(MailUtils.getApplicationInstance().applicationContext)) {
                    val mailList = CinnamonMailApi.getMailList(account, folderId, 0, 1)
                    if (mailList != null) {
                        account.settings
                            .setSpecialFolderTotalCount(folderId, mailList.total)
                            .also { totalCount = mailList.total }
                    }
                }
            } catch (e: Exception) {
                Logger2.error("CinnamonSyncManager", "syncFolder unread", e)
            }
            return totalCount
        }
    }
}
