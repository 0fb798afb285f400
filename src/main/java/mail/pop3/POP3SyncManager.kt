package mail.pop3

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.fragment.app.e_2
import app.cinnamon.inline.SyncHandlerParam
import app.dao.DatabaseHelper
import app.dao.MailDao
import app.dao.MessageDao
import app.error2.MailAccountError
import app.folder.ActionCallback
import app.folder.AppUtils
import app.ui.Logger2
import app.util3.MailUtils
import com.sun.mail.pop3.POP3Folder
import connection.ConnectionInstancePool
import connection.ConnectionState
import connection.Pop3Connection
import download.ProgressCallback
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.AuthenticationFailedException
import javax.mail.internet.MimeMessage
import mail.sync3.AbstractSyncManager
import mail.sync3.SyncFolderTask
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder

class POP3SyncManager(context: Context?, account: Account?, param: SyncHandlerParam?) :
    AbstractSyncManager(context, account, param) {
    lateinit var connection: Pop3Connection

    override fun getSyncType(): String {
        // Newest received first; mails received at the same time are ordered by mailid, highest
        // first.
        return "received_date desc, mailid desc"
    }

    fun downloadMessage(
        db: SQLiteDatabase,
        mimeMessage: Message?,
        message: SMessage
    ) {
        Logger2.printLog(
            2,
            TAG,
            "[POP3] downloadMessage " + Logger2.maskString(message.subject)
        )
        setListener(
            e_2(
                6,
                this,
                message,
                mimeMessage,
                db
            )
        )
    }

    companion object {
        private const val TAG = "POP3SyncManager"

        /**
         * Runs f on the folder and then closes it, even if f throws; close(true) also expunges, so
         * messages marked deleted are removed from the server. A null folder is passed to f as is.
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
     * If the device is interactive, the connection goes back to the pool as IDLE for reuse.
     * Otherwise it is released.
     */
    override fun close() {
        super.close()
        Logger2.printLog(4, TAG, "[POP3] destroy")
        if (AppUtils.isDeviceInteractive()) {
            val connection = this.connection
            // The state change and the pool free happen under the connection's lock, so other
            // holders of that lock see both together.
            synchronized(connection) {
                // hand the connection back to the pool as idle
                Logger2.printLog(2, "ConnectionInstancePool", "[ConnectionPool] pop free " + connection)
                connection.state = ConnectionState.IDLE
                ConnectionInstancePool.dumpPool(connection.account)
            }
        } else {
            connection.release()
        }
    }

    override fun pause() {
        // init swallows connection errors, so the connection may never have been assigned; reading
        // it then would throw.
        if (this::connection.isInitialized) {
            connection.release()
        }
    }

    @Throws(MessagingException::class)
    override fun findMessageByMailId(
        mailId: String?,
        folder: SFolder?
    ): SMessage? {
        // There is no lookup by mail id here; callers get a MessagingException rather than null.
        throw MessagingException("Cannot sync message by position (POP3)")
    }

    @Throws(MessagingException::class)
    override fun findMessageById(id: Long, folder: SFolder?): SMessage? {
        throw MessagingException("Cannot sync message by position (POP3)")
    }

    override fun fetchMessageBody(
        context: Context,
        folder: SFolder,
        message: SMessage,
        param: List<app.attachment.Attachment>?
    ) {
        try {
            updateMessage(context, folder, message)
        } catch (e: Throwable) {
            // Exceptions are rethrown as they are; other Throwables are wrapped so callers only
            // see Exception.
            if (e is Exception) {
                throw e
            }
            throw Exception(e)
        }
    }

    override fun fetchMimeMessages(
        message: MimeMessage,
        folder: SFolder
    ): Array<Message> {
        val db = DatabaseHelper.getInstance(context).writableDatabase
        // The mail id is made up, e.g. folder 7 at 1234 ms gives "APPEND_7_1234", so appended
        // copies do not collide.
        val smessage = MailUtils.buildMessageFromMime(folder, "APPEND_" + folder.getId() + "_" + System.currentTimeMillis(), message)
        val dao = MessageDao.instance
        // Insert first to get the row id, then make it the thread id so the message forms its own
        // thread.
        val id = dao.insertMessage(db, smessage)
        smessage.id = id
        smessage.setThreadId(id)
        dao.updateThreadId(db, smessage)
        try {
            downloadMessage(db, message, smessage)
        } catch (e: Throwable) {
            throw Exception(e)
        }
        return arrayOf<Message>(message)
    }

    override fun syncMessages(index: Int, count: Int, folder: SFolder) {
        // Only the inbox syncs over POP3; other folders report status 205 and a result of 0.
        if (folder !is InboxFolder) {
            Logger2.debug(TAG, "[POP3] no inboxfolder skip")
            sendFolderStatusSync(folder, 205)
            sendMessageDownload(0, folder)
            return
        }
        setListener(SyncFolderTask(this, index, count, folder))
    }

    override fun syncHistorySilently() {
        syncHistory()
    }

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

    override fun updateMessage(context: Context, folder: SFolder, message: SMessage) {
        val db = DatabaseHelper.getInstance(context).writableDatabase
        // The inbox is opened on each call and closed with expunge afterwards by invokeWithFolder.
        invokeWithFolder(connection.acquire().inbox, e_2(5, this, message, db, folder))
    }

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
            // Cancellation is checked only after the update has finished, and is raised as
            // MailAccountError.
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
            // isCanceled is checked again because the folder lookup may run while a cancel
            // arrives. The sync covers 20 messages starting at index 0.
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

    override fun onAccountChanged(account: Account) {
        sendAccountSync(101)
        val folder: SFolder? = MailDao.FOURTH_INSTANCE.getFolderByType(
            context,
            account.getId(),
            InboxFolder::class.java
        )
        // With no inbox row, the folder is created first; otherwise the existing one is updated.
        if (folder == null) {
            Logger2.printLog(4, TAG, "[POP3] no folder, make folder")
            setListener(
                ActionCallback(
                    this,
                    3
                )
            )
        } else {
            Logger2.printLog(4, TAG, "[POP3] update folder")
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
            // Connect only when there is no store or it is disconnected, so a live pooled
            // connection is reused.
            if (store == null || !store.isConnected) {
                connection.acquire().cancel()
            }
        } catch (e: AuthenticationFailedException) {
            throw e
        } catch (e2: Exception) {
            Logger2.error(
                "POP3SyncManager",
                "instance create, ignore error for retry connection",
                e2
            )
        }
    }
}
