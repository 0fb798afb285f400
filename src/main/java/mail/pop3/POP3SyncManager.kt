/*
 * Runs mail sync for a POP3 account, whose server offers only an inbox of numbered messages with
 * UIDs. Construction takes a Pop3Connection from ConnectionInstancePool. Page sync, rendering and
 * folder creation run inside Providers passed to setListener. Server messages are matched to
 * stored rows by POP3 UID and rendered through renderAndSaveMessage into the database and the mail
 * data directories. Body, attachment and delete requests all go through updateMessage, which
 * renders the whole message again. Lookups by mail ID or row ID throw.
 */
package mail.pop3

import android.util.Log
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.cinnamon.inline.SyncHandlerParam
import app.dao.DatabaseHelper
import app.dao.MailDao
import app.dao.MessageDao
import app.error2.MailAccountError
import app.folder2.SFolderFactory
import java.util.Date
import net.daum.android.mail.legacy.model.folder.ArchiveFolder
import net.daum.android.mail.legacy.model.folder.DraftsFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.legacy.model.folder.TrashFolder
import app.folder.AppUtils
import app.ui.Logger2
import app.util3.MailUtils
import com.sun.mail.pop3.POP3Folder
import connection.ConnectionInstancePool
import connection.ConnectionState
import connection.Pop3Connection
import download.ProgressCallback
import app.ui.MessageUtils
import app.ui.Provider
import javax.mail.FetchProfile
import javax.mail.Flags
import javax.mail.UIDFolder
import javax.mail.Folder
import javax.mail.Message
import mail.imap.parser.MimeMessageParser
import mail.sync4.ImapSyncManager
import javax.mail.MessagingException
import javax.mail.AuthenticationFailedException
import javax.mail.internet.MimeMessage
import mail.sync3.AbstractSyncManager
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder

class POP3SyncManager(context: Context?, account: Account?, param: SyncHandlerParam?) :
    AbstractSyncManager(context, account, param) {
    /**
     * Set only in init; it stays uninitialized when the pool lookup there fails with a
     * non-authentication error, hence the isInitialized checks in close and pause.
     */
    lateinit var connection: Pop3Connection

    override fun getSyncType(): String {
        // Returned as ordering text: newest received date first, with ties broken by descending
        // mailid.
        return "received_date desc, mailid desc"
    }

    /**
     * Only logs the masked subject and queues the render in a Provider; the !! on mimeMessage is
     * evaluated when that Provider runs, not here.
     */
    fun downloadMessage(
        db: SQLiteDatabase,
        mimeMessage: Message?,
        message: SMessage
    ) {
        Logger2.printLog(
            Log.VERBOSE,
            TAG,
            "[POP3] downloadMessage " + Logger2.maskString(message.subject)
        )
        setListener(Provider {
            renderAndSaveMessage(db, mimeMessage!!, message)
            null
        })
    }

    /**
     * Renders the server message and stores it: the body file, the downloaded row with its preview
     * and attachment count, and the attachments (files and rows). With "delete from server" set,
     * the server copy is flagged deleted afterwards (applied when the inbox is closed with
     * expunge). A cancel before or after rendering leaves the message not downloaded.
     */
    private fun renderAndSaveMessage(db: SQLiteDatabase, mimeMessage: Message, message: SMessage) {
        val externalDir = MessageUtils.getExternalMailDataDir(message.accountId)
        val parser = MimeMessageParser(
            mimeMessage,
            message.downloadFilePrefixWithRowId,
            MessageUtils.getInternalMailDataDir(context, message.accountId),
            externalDir
        )
        if (isCanceled) return
        parser.renderPart(parser.session)
        if (isCanceled) return

        // The body file is written from the rendered parser before the row is updated.
        ImapSyncManager.saveHtml(parser)
        val attachments = parser.attachments2
        message.attachmentCount = attachments.size
        // The downloaded flags reach the database at updateMessageById, before any attachment file
        // is saved, so an exception in the loop below leaves the row already marked downloaded.
        message.setDownloaded(true)
        message.setFullDownloaded(true)
        message.setPreviewTextLong(MessageUtils.cleanHtmlBody(parser.html))
        val dao = MessageDao.instance
        dao.updateMessageById(db, message.id, MessageDao.toContentValues(message))

        // Attachment i is saved under the same index the parser listed it at.
        for (i in attachments.indices) {
            parser.saveAttachment(i, null)
            attachments[i].downloaded = true
            attachments[i].setSavedDir(externalDir)
        }
        // All attachment rows are written in one call, after every file is saved and each entry
        // carries downloaded and savedDir.
        dao.saveAttachments(db, message, attachments)

        if (account.isDeleteEmailServer) {
            mimeMessage.setFlag(Flags.Flag.DELETED, true)
        }
    }

    companion object {
        private const val TAG = "POP3SyncManager"

        /**
         * Runs f on the folder, then closes it with expunge (close(true)) if it is non-null and
         * still open. This happens whether f returns or throws, and f's result or exception passes
         * through unchanged.
         */
        fun <T> invokeWithFolder(
            folder: POP3Folder?,
            f: Function1<POP3Folder?, T>
        ): T {
            try {
                return f.invoke(folder)
            } finally {
                if (folder != null && folder.isOpen()) {
                    folder.close(true)
                }
            }
        }
    }

    /**
     * After super.close, the connection is given up. On an interactive device it stays open and is
     * marked IDLE in the pool, under a lock on the connection; otherwise it is released.
     */
    override fun close() {
        super.close()
        Logger2.printLog(Log.INFO, TAG, "[POP3] destroy")
        if (!this::connection.isInitialized) return
        if (AppUtils.isDeviceInteractive()) {
            val connection = this.connection
            synchronized(connection) {
                // hand the connection back to the pool as idle
                Logger2.printLog(Log.VERBOSE, "ConnectionInstancePool", "[ConnectionPool] pop free " + connection)
                connection.state = ConnectionState.IDLE
                ConnectionInstancePool.dumpPool(connection.account)
            }
        } else {
            connection.release()
        }
    }

    /**
     * Releases the connection without marking it idle, and does nothing when init never set it.
     */
    override fun pause() {
        if (this::connection.isInitialized) {
            connection.release()
        }
    }

    /**
     * Neither lookup is supported for POP3, so both finders throw MessagingException on every
     * call.
     */
    @Throws(MessagingException::class)
    override fun findMessageByMailId(
        mailId: String?,
        folder: SFolder?
    ): SMessage? {
        throw MessagingException("Cannot sync message by position (POP3)")
    }

    @Throws(MessagingException::class)
    override fun findMessageById(id: Long, folder: SFolder?): SMessage? {
        throw MessagingException("Cannot sync message by position (POP3)")
    }

    /**
     * Renders the whole message again through updateMessage. An Exception is rethrown as is, and
     * any other Throwable is wrapped in an Exception.
     */
    override fun fetchMessageBody(
        context: Context,
        folder: SFolder,
        message: SMessage,
        param: List<app.attachment.Attachment>?
    ) {
        try {
            updateMessage(context, folder, message)
        } catch (e: Throwable) {
            if (e is Exception) {
                throw e
            }
            throw Exception(e)
        }
    }

    /**
     * Stores a MIME message that has no server copy, under a made-up UID such as "APPEND_7_"
     * followed by the current milliseconds for folder 7. The new row is made its own thread and
     * rendered via downloadMessage; the input comes back as a one-element array.
     */
    override fun fetchMimeMessages(
        message: MimeMessage,
        folder: SFolder
    ): Array<Message> {
        val db = DatabaseHelper.getInstance(context).writableDatabase
        val smessage = MailUtils.buildMessageFromMime(folder, "APPEND_" + folder.getId() + "_" + System.currentTimeMillis(), message)
        val dao = MessageDao.instance
        val id = dao.insertMessage(db, smessage)
        smessage.id = id
        smessage.setThreadId(id)
        dao.updateThreadId(db, smessage)
        try {
            downloadMessage(db, message, smessage)
        } catch (e: Throwable) {
            // Everything is wrapped here, Exceptions included, so callers get a plain Exception
            // whose cause is the original.
            throw Exception(e)
        }
        return arrayOf<Message>(message)
    }

    /**
     * A POP3 server holds only the inbox, so any other folder gets status 205 and a download count
     * of 0 at once, without touching the server.
     */
    override fun syncMessages(index: Int, count: Int, folder: SFolder) {
        if (folder !is InboxFolder) {
            Logger2.debug(TAG, "[POP3] no inboxfolder skip")
            sendFolderStatusSync(folder, 205)
            sendMessageDownload(0, folder)
            return
        }
        setListener(Provider {
            syncInbox(folder, index, count)
            null
        })
    }

    /**
     * The inbox page sync: count server messages counted back from the newest (skipping index of
     * them) are compared by POP3 UID with the stored ones; new ones are stored and rendered, stored
     * ones without a body are rendered again. Then the inbox's unread count is recounted, and the
     * inbox is closed with expunge, so server deletes flagged while rendering take effect.
     */
    private fun syncInbox(inboxFolder: SFolder, index: Int, count: Int) {
        Logger2.printLog(Log.INFO, TAG, "[POP3] syncMessage startIndex:$index, syncCount:$count")
        val db = DatabaseHelper.getInstance(context).writableDatabase
        val dao = MessageDao.instance
        // The !! throws when the acquired client has no inbox. The try below begins right after
        // open, so the inbox is closed on every exit once it is open.
        val inbox = connection.acquire().inbox!!
        inbox.open(Folder.READ_WRITE)
        try {
        val totalCount = inbox.messageCount
        // The server total is written only when it differs from the stored one.
        if (inboxFolder.totalCount != totalCount) {
            inboxFolder.totalCount = totalCount
            MailDao.FOURTH_INSTANCE.updateFolderCounts(db, inboxFolder)
        }
        sendFolderStatusSync(inboxFolder, 201)

        // With 50 messages, index 0 and count 20 give 31..50; index 40 gives 1..10.
        val end = totalCount - index
        // With 50 messages, index 50 gives end 0 and an empty page. The lower bound is clamped to
        // 1, the first POP3 message number.
        val serverMessages: Array<Message> = if (end <= 0) {
            arrayOf()
        } else {
            inbox.getMessages(Math.max(end - count + 1, 1), end).also {
                // UIDs for the whole range are requested up front in one FetchProfile, before the
                // getUID calls in the loop.
                inbox.fetch(it, FetchProfile().apply { add(UIDFolder.FetchProfileItem.UID) })
            }
        }

        // New messages are only collected here and inserted after the comparison pass, so status
        // 205 is sent between comparing and inserting.
        val insertMessages = ArrayList<Pair<Message, String>>()
        for (m in serverMessages) {
            // continue rather than break: a cancel skips the remaining messages, but the status,
            // the download count and the unread recount below still run.
            if (isCanceled) continue
            // A message the server gives no UID for is looked up and stored under the key
            // "UNKNOWN".
            val uid = inbox.getUID(m) ?: "UNKNOWN"
            val localMessage = dao.getMessageByPop3Uid(db, inboxFolder.accountId, inboxFolder.id, uid)
            if (localMessage == null) {
                Logger2.printLog(Log.INFO, TAG, "[POP3] uid:$uid insert")
                insertMessages.add(Pair(m, uid))
            } else if (!localMessage.isDownloaded) {
                // A stored row without its body is rendered again; a failure only is logged.
                try {
                    Logger2.printLog(Log.INFO, TAG, "[POP3] uid:$uid download")
                    renderAndSaveMessage(db, m, localMessage)
                    sendMessageSync(500, inboxFolder, -1L)
                } catch (e: Throwable) {
                    Logger2.error(TAG, "[POP3] download uid:$uid", e)
                }
            }
        }
        Logger2.printLog(Log.INFO, TAG, "[POP3] syncMessage - syncCount:${serverMessages.size}, insertCount:${insertMessages.size}")
        sendFolderStatusSync(inboxFolder, 205)

        try {
            for ((m, uid) in insertMessages) {
                if (isCanceled) continue
                // A new row is its own thread until the thread lookup links it.
                val localMessage = MailUtils.buildMessageFromMime(inboxFolder, uid, m)
                val messageId = dao.insertMessage(db, localMessage)
                localMessage.id = messageId
                localMessage.setThreadId(messageId)
                dao.updateThreadId(db, localMessage)
                app.mail.util.MailUtils.linkThreadMessages(context, account, localMessage)
                // Each new row is announced with its id twice, with 202 before rendering and 204
                // after, even when the render failed.
                sendMessageSync(202, inboxFolder, localMessage.id)
                // A failed render must not stop the remaining inserts.
                try {
                    renderAndSaveMessage(db, m, localMessage)
                } catch (e: Throwable) {
                    Logger2.error(TAG, "[POP3] render uid:$uid", e)
                }
                sendMessageSync(204, inboxFolder, localMessage.id)
            }
        } finally {
            // Sent even when an insert throws.
            sendMessageDownload(insertMessages.size, inboxFolder)
        }

        // The unread count is recounted from the stored rows (mail_status bit 1 = unread).
        dao.query(db, "MESSAGE", arrayOf("count(_id)"), "account_id=? and folder_id=? and (mail_status & 1)",
            arrayOf(inboxFolder.accountId.toString(), inboxFolder.id.toString()), null).use {
            inboxFolder.unreadCount = if (it.moveToFirst()) it.getInt(0) else 0
        }
        // The folder counts are written again, now holding the recounted unread value beside the
        // server total.
        MailDao.FOURTH_INSTANCE.updateFolderCounts(db, inboxFolder)
        } finally {
            if (inbox.isOpen) inbox.close(true)
        }
    }

    /**
     * Both history entry points end in syncHistory, which only logs a warning.
     */
    override fun syncHistorySilently() {
        syncHistory()
    }

    /**
     * Takes the same updateMessage path as a body fetch; no stored row is removed here.
     */
    override fun deleteMessage(context: Context, folder: SFolder, message: SMessage) {
        try {
            updateMessage(context, folder, message)
        } catch (e: Throwable) {
            if (e is Exception) {
                throw e
            }
            throw Exception(e)
        }
    }

    /**
     * Opens the inbox read-write and finds the server message by comparing the stored POP3 UID
     * with each message's UID, then queues its render via setListener. invokeWithFolder closes the
     * inbox with expunge when the block ends, whether or not the lookup succeeded.
     */
    override fun updateMessage(context: Context, folder: SFolder, message: SMessage) {
        val db = DatabaseHelper.getInstance(context).writableDatabase
        invokeWithFolder(connection.acquire().inbox) { inbox ->
            try {
                inbox!!.open(Folder.READ_WRITE)
                // The server message with the stored POP3 UID (none when it left the server).
                val mimeMessage = inbox.messages.firstOrNull { inbox.getUID(it) == message.pop3Uid }
                    ?: throw MessagingException("no message of uid " + message.pop3Uid)
                setListener(Provider {
                    renderAndSaveMessage(db, mimeMessage, message)
                    null
                })
            } finally {
                // The change is announced even when the download fails.
                sendMessageSync(204, folder, message.id)
            }
        }
    }

    /**
     * Renders the whole message again, every attachment included, rather than the single
     * attachment asked for. A cancel seen afterwards is raised as MailAccountError.
     */
    @Throws(Exception::class)
    override fun fetchAttachment(
        context: Context,
        folder: SFolder,
        message: SMessage,
        attachId: Int,
        callback: ProgressCallback?
    ) {
        try {
            updateMessage(context, folder, message)
            if (isCanceled) {
                throw MailAccountError()
            }
        } catch (e: Throwable) {
            if (e is Exception) {
                throw e
            }
            throw Exception(e)
        }
    }

    override fun syncHistory() {
        Logger2.warn(TAG, "[POP3] syncHistory do nothing dont call")
    }

    /**
     * A reset sends account status 1. Unless canceled, it then syncs the newest page of 20
     * messages of the stored inbox, and only when that inbox is background-syncable.
     */
    override fun reset() {
        sendAccountSync(1)
        Logger2.info(TAG, "[POP3] inbox sync")
        if (!isCanceled) {
            val folder: SFolder? = MailDao.FOURTH_INSTANCE.getFolderByType(
                context,
                account.getId(),
                InboxFolder::class.java
            )
            Logger2.info(TAG, "[POP3] sync folder : $folder")
            folder?.let {
                Logger2.info(
                    TAG,
                    "[POP3] sync folder:" + folder + " isSyncable:" + folder.isBackgroundSyncable()
                )
            }
            if (folder != null && folder.isBackgroundSyncable() && !isCanceled) {
                syncMessages(
                    0,
                    20,
                    folder
                )
            }
            System.gc()
        }
    }

    /**
     * sendAccountSync(101) runs first, and sendAccountSync(106) runs right after setListener
     * returns, not from inside the queued Provider.
     */
    override fun onAccountChanged(account: Account) {
        sendAccountSync(101)
        val folder: SFolder? = MailDao.FOURTH_INSTANCE.getFolderByType(
            context,
            account.getId(),
            InboxFolder::class.java
        )
        if (folder == null) {
            Logger2.printLog(Log.INFO, TAG, "[POP3] no folder, make folder")
            // The default folders: the server inbox (with its message count) and five local
            // folders, inserted (or, when one exists, updated).
            setListener(Provider {
                // The inbox is opened read-only just to read its name and message count, and
                // closed without expunge.
                val inbox = connection.acquire().inbox!!
                if (!inbox.isOpen) {
                    inbox.open(Folder.READ_ONLY)
                }
                val folders = ArrayList<SFolder>()
                folders.add(SFolderFactory.instantiate(InboxFolder::class.java).apply {
                    name = inbox.fullName
                    totalCount = inbox.messageCount
                    lastUpdatedAt = Date().time
                })
                if (inbox.isOpen) inbox.close(false)
                for ((folderName, type) in listOf(
                    "Archive" to ArchiveFolder::class.java,
                    "Sent" to SentFolder::class.java,
                    "Trash" to TrashFolder::class.java,
                    "Drafts" to DraftsFolder::class.java,
                    "Junk" to SpamFolder::class.java
                )) {
                    folders.add(SFolderFactory.instantiate(type).apply {
                        name = folderName
                        totalCount = 0
                        lastUpdatedAt = Date().time
                    })
                }
                // Six folders are passed: the server inbox and the five local ones.
                insertOrUpdateFolders(folders, false)
                null
            })
        } else {
            Logger2.printLog(Log.INFO, TAG, "[POP3] update folder")
            // An existing inbox is handed to MailCommand instead of being rebuilt.
            setListener(MailCommand(this, folder))
        }
        sendAccountSync(106)
    }

    init {
        // AuthenticationFailedException propagates. Other failures are logged and dropped so the manager still gets built
        // and a later call can retry the connection.
        try {
            connection = ConnectionInstancePool.getConnection(this.account, true) as Pop3Connection
            val store = connection.acquire().client.store
            // When the client's store is absent or disconnected, the acquired client is canceled,
            // while the connection field stays set.
            if (store == null || !store.isConnected) {
                connection.acquire().cancel()
            }
        } catch (e: AuthenticationFailedException) {
            throw e
        } catch (e: Exception) {
            Logger2.error(
                "POP3SyncManager",
                "instance create, ignore error for retry connection",
                e
            )
        }
    }
}
