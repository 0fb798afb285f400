/*
 * Runs one account's mail sync over IMAP using a pooled connection that is taken once, when the
 * manager is built. Each server operation looks up the server folder by the local folder's name,
 * opens it, finds messages by UID and closes the folder again in a finally block. Several
 * operations retry once, on a freshly found and opened folder, after the store or folder closes
 * under them. Message bodies are rendered by MimeMessageParser into the account's data
 * directories, and database writes are run through setListener. Progress is sent as numeric status
 * codes before and after each phase; close, pause and cancel give the connection back or interrupt
 * its thread.
 */
package mail.sync4

import android.util.Log
import android.content.Context
import android.text.TextUtils
import mail.address.AddressSource
import app.attachment.Attachment
import analytics.event.SyncAdapter
import com.sun.mail.imap.IMAPFolder
import app.folder.AppUtils
import connection.ConnectionInstancePool
import connection.ImapConnection
import app.address.AddressManager
import app.device.CipherManager
import app.dao.MessageDao
import app.dao.MailDao
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.AuthenticationFailedException
import javax.mail.FolderClosedException
import javax.mail.StoreClosedException
import javax.mail.internet.MimeMessage
import util.MailUtils
import mail.imap.parser.MimeMessageParser
import app.move.ReadOnlyMessage
import net.daum.android.mail.MailApplication
import net.daum.android.mail.addressbook.model.RecentAddressItem
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.exception.StatusOnlyException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SHistory
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.ArchiveFolder
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.UserFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import app.cinnamon.inline.SyncHandlerParam
import download.ProgressCallback
import app.sync.request.SyncMessageType
import mail.sync3.AbstractSyncManager
import app.ui.Logger2
import app.ui.MailStringUtils
import app.ui.MessageUtils
import app.mail.sync4.MessageDownloadTask
import javax.mail.internet.InternetAddress

/**
 * The init block runs connect during construction, after the superclass constructor has set
 * handlerParam and account. connect logs and swallows most failures. In that case imapPoolItem can
 * remain null, and every later imapPoolItem!! read then throws NullPointerException.
 */
class ImapSyncManager(context: Context, account: Account, param: SyncHandlerParam?) : AbstractSyncManager(context, account, param) {

    companion object {
        const val DEFAULT_FLAGS = 0

        /**
         * Writes the parsed message's HTML as the stored body: gzip, then encrypted, as
         * "message.gz.enc" in the parser's directory (a plain "message" file when no cipher is
         * available). Shared by the IMAP and POP3 downloads.
         */
        @JvmStatic
        fun saveHtml(mimeMessageParser: MimeMessageParser) {
            // The cipher is built from the shared CipherManager's secret key. The code treats a
            // null result from createCipher as "no encryption available" and takes the plain-file
            // branch below.
            val cipherManager = CipherManager.lazyInstance.value as CipherManager
            val encryptCipher = cipherManager.createCipher(Cipher.ENCRYPT_MODE, cipherManager.secretKey)

            if (encryptCipher != null) {
                val baseDir = mimeMessageParser.dirName

                // Kotlin's toByteArray() encodes as UTF-8, so the stored bytes are the UTF-8 form
                // of the rendered HTML whichever branch writes them.
                val inputStream = ByteArrayInputStream(mimeMessageParser.html.toByteArray())
                var ostream: GZIPOutputStream? = null

                try {
                    val fileDir = File(baseDir)
                    // A missing directory is created with all its parents. If mkdirs fails, the
                    // IOException leaves ostream null, so the finally block closes only the input
                    // stream and no file is written.
                    if (!fileDir.exists()) {
                        if (!fileDir.mkdirs()) {
                            throw IOException("baseDir $baseDir mkdirs fail")
                        }
                    }
                    // The target path is whatever buildFilePath yields for "message" in baseDir,
                    // with ".gz.enc" appended. Readers must look for that suffix, not the plain
                    // name the fallback branch uses.
                    val outFile = mimeMessageParser.buildFilePath("message", baseDir) + ".gz.enc"
                    val fileTarget = File(outFile)
                    // createNewFile returns false when the file already exists, and that result is
                    // ignored. FileOutputStream truncates the file anyway, so an earlier body for
                    // the same prefix is overwritten.
                    fileTarget.createNewFile()

                    // Data flows gzip, then cipher, then file, so a reader must decrypt first and
                    // gunzip second. Closing the outer stream in finally writes the gzip trailer
                    // and lets CipherOutputStream emit its final block; without that close the
                    // file is incomplete.
                    ostream = GZIPOutputStream(CipherOutputStream(FileOutputStream(fileTarget), encryptCipher))
                    val bytebuf = ByteArray(4096)
                    // Copies in 4096-byte chunks. For example, a 10,000-byte body is read as 4096,
                    // 4096 and 1808 bytes, and then read returns -1, which ends the loop.
                    while (true) {
                        val read = inputStream.read(bytebuf)
                        if (read <= -1) {
                            break
                        }
                        ostream.write(bytebuf, 0, read)
                    }
                } finally {
                    ostream?.close()
                    inputStream.close()
                }
            } else {
                val inputStream = ByteArrayInputStream(mimeMessageParser.html.toByteArray())
                // Without a cipher, the same UTF-8 bytes go through the parser's own writer under
                // the plain name "message" in dirName, with no compression.
                mimeMessageParser.writeStreamToFile(mimeMessageParser.dirName, "message", inputStream, null)
            }
        }
    }

    @JvmField
    var imapPoolItem: ImapConnection? = null
    /**
     * Passed to the history replay task that syncHistory starts.
     */
    val syncCallback = SyncAdapter(this, 6)

    init {
        connect(account)
    }

    private fun connect(account: Account) {
        try {
            val amsStore = handlerParam
            // The pool is asked by account. The flag is true only when the handler parameter
            // describes an IMAP IDLE request; close uses the same test to choose release over
            // free.
            val item = ConnectionInstancePool.getConnection(account, amsStore != null && amsStore.info.syncType == SyncMessageType.TYPE_REQ_IMAP_IDLE) as ImapConnection
            imapPoolItem = item

            // reconnect when the store is missing or not connected
            val imapStore = item.acquire().connection.getStore()
            if (imapStore == null || !imapStore.isConnected) {
                item.acquire().cancel()
            }
        } catch (mE: AuthenticationFailedException) {
            if (account.isGmailWithToken) {
                val item = imapPoolItem!!
                var isReconnect = false
                // Locks the shared pooled item so that managers using the same item do not refresh
                // the token and reconnect at the same time. The account flag is checked again
                // inside the lock.
                synchronized(item) {
                    if (item.account.isGmailWithToken) {
                        // The code reconnects only when the refresh call returns true. Otherwise
                        // isReconnect stays false and the original authentication failure is
                        // rethrown.
                        if (app.mail.util2.MailUtils.refreshTokenIfNeeded(MailUtils.getApplicationInstance().applicationContext, item.account, true)) {
                            val incomingPassword = item.account.incomingPassword
                            // The refreshed password is logged only in masked form.
                            Logger2.printLog(Log.VERBOSE, "ImapPoolItem", "[ConnectionPool] imap refresh token:" + Logger2.maskString(incomingPassword) + " instance=" + item)
                            item.reconnect()
                            isReconnect = true
                        }
                    }
                }
                if (isReconnect) {
                    return
                }
            }
            throw mE
        } catch (e: Exception) {
            // A server logout is not swallowed: the pooled item is released first and the error
            // propagates. The null check on localizedMessage keeps contains from running on null.
            if (e is MessagingException && e.localizedMessage != null && e.localizedMessage!!.contains("Server logging out")) {
                imapPoolItem!!.release()
                throw e
            }
            // Read timeouts propagate only for the three account kinds tested here. For other
            // accounts the timeout falls through to the log line, and construction completes.
            if ((account.isYahooMail || account.isOutlook || account.isNate) && e.message != null && e.message!!.contains("Read timed out")) {
                throw e
            }
            Logger2.error("IMAPSyncManager", "IMAPSyncManager", e)
        }
    }

    override fun getSyncType(): String {
        return "uid desc"
    }

    /**
     * The folder must already be open, and the caller owns closing it. A UID with no server
     * message raises DefaultStatusException before anything is written. On success, status 204 is
     * sent with the message's row id after the body is stored.
     */
    fun fetchMessage(context: Context, folder: SFolder, imapFolder: IMAPFolder?, message: SMessage) {
        val imapPoolItem = imapPoolItem!!
        imapPoolItem.acquire()

        val uid = message.getUid(true)
        val mimeMessage = imapFolder!!.getMessageByUID(uid) ?: throw DefaultStatusException()
        // Headers are fetched before fillMessage so that the local row is filled from loaded
        // header data rather than fetched lazily.
        imapPoolItem.acquire().fetchHeaders(imapFolder, arrayOf<Message>(mimeMessage))

        FolderSyncTask.fillMessage(message, mimeMessage)
        downloadMessageCore(context, folder, message, mimeMessage)
        sendMessageSync(204, folder, message.id)
    }

    /**
     * Renders the message into the account's internal and external data directories and stores the
     * HTML body. It updates the row's flags, preview and attachment data in one database
     * transaction, and for sent mail records the recipients as recent addresses.
     */
    fun downloadMessageCore(context: Context, folder: SFolder, message: SMessage, mimeMessage: Message) {
        Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "downloadMessageCore folder:$folder")

        val internalMailDataDir = MessageUtils.getInternalMailDataDir(context, message.accountId)
        val externalMailDataDir = MessageUtils.getExternalMailDataDir(message.accountId)

        val mimeMessageParser = MimeMessageParser(mimeMessage, message.downloadFilePrefixWithRowId, internalMailDataDir, externalMailDataDir)
        // A cancel before or after rendering returns without saving the body or touching the
        // database row, so the message stays not downloaded.
        if (isCanceled()) {
            return
        }

        mimeMessageParser.renderPart(mimeMessageParser.session)
        if (isCanceled()) {
            return
        }

        // save a html file
        saveHtml(mimeMessageParser)

        // A Bcc value is copied only when the parser found one; otherwise the message keeps
        // whatever bcc it already had.
        val bcc = mimeMessageParser.bccHeader
        if (bcc != null) {
            message.bcc = bcc
        }
        // The preview text is taken from the same rendered HTML that saveHtml just stored, after
        // cleanHtmlBody has processed it.
        message.setPreviewTextLong(MessageUtils.cleanHtmlBody(mimeMessageParser.html))


        message.setDownloaded(true)
        message.setFullDownloaded(true)


        // Only parts flagged isAttachment are counted, while saveAttachments below stores the full
        // list. For example, a message with two files and one inline image gets attachmentCount 2
        // but three attachment rows.
        var attachmentCount = 0
        val attachments = mimeMessageParser.attachments2
        for (tmp in attachments) {
            if (tmp.isAttachment) {
                attachmentCount++
            }
        }
        if (attachmentCount > 0) {
            message.updateAttachment(true)
            message.attachmentCount = attachmentCount
        } else {
            // With no counted attachment, the first X-ATTBIG-SIZE header value decides. "2048"
            // marks one attachment, while "0", a missing header, or a value Integer.parseInt
            // rejects (such as "12kb" or one past Int range) leaves the message without
            // attachments.
            var largerAttachmentSize: String? = null
            var hasBigAttachment = false
            try {
                val BIG_ATTACHMENT_SIZE = "X-ATTBIG-SIZE"
                val emptyStringArray = mimeMessage.getHeader(BIG_ATTACHMENT_SIZE)
                if (emptyStringArray != null && emptyStringArray.size > 0) {
                    largerAttachmentSize = emptyStringArray[0]
                }
                if (!TextUtils.isEmpty(largerAttachmentSize)) {
                    hasBigAttachment = Integer.parseInt(largerAttachmentSize) > 0
                }
            } catch (ignored: Exception) {
            }
            if (hasBigAttachment) {
                // 첨부파일 있는 메일로 인식시키기.
                message.updateAttachment(true)
                message.attachmentCount = 1
            }
        }

        // The download flag and the attachment rows are written in one transaction, under the
        // account's write lock, so a row never shows as downloaded without its attachments.
        setListener(app.ui.Provider {
            val dao = MessageDao.getInstance()
            val db = dao.getWritableDatabase(context)
            db.beginTransaction()
            try {
                dao.updateMessageById(db, message.id, MessageDao.toContentValues(message))
                // The attachments are saved with the same db handle inside the open transaction,
                // so a failure in either write rolls back both.
                dao.saveAttachments(db, message, attachments)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            null
        })

        // Only messages in the sent folder feed recent addresses. Every To, Cc and Bcc recipient
        // is added with this account's id and the current time.
        if (folder is SentFolder) {
            // update recent address
            var exception: Exception? = null
            try {
                val list = ArrayList<RecentAddressItem>()
                if (!MailStringUtils.isBlank(message.to)) {
                    // Parsing is strict (the true argument), so a malformed list throws. Because
                    // all addresses are collected before addAddresses runs, one bad header drops
                    // the whole batch rather than part of it.
                    for (add in InternetAddress.parse(message.to, true)) {
                        list.add(RecentAddressItem(account.id, 0L, add.personal, add.address, "", Date().time))
                    }
                }
                if (!MailStringUtils.isBlank(message.cc)) {
                    val ccArray = InternetAddress.parse(message.cc, true)
                    for (add in ccArray) {
                        list.add(RecentAddressItem(account.id, 0L, add.personal, add.address, "", Date().time))
                    }
                }
                if (!MailStringUtils.isBlank(message.bcc)) {
                    val bccArray = InternetAddress.parse(message.bcc, true)
                    for (add in bccArray) {
                        list.add(RecentAddressItem(account.id, 0L, add.personal, add.address, "", Date().time))
                    }
                }
                AddressManager.instance.addAddresses(AddressSource.RECENT_ADDRESS, list)
            } catch (e: Exception) {
                exception = e
            }


            // A failure here never stops the download. It is logged only when debugForceLog is
            // set.
            if (exception != null && MailApplication.debugForceLog) {
                Logger2.error("AbstractSyncManager", "updateRecentAddress", exception)
            }
        }

        Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "downloadMessageCore done")
    }

    /**
     * Each element must be a ReadOnlyMessage, or the cast throws ClassCastException. Messages are
     * handled one at a time in list order, and a cancel stops before the next one. The returned
     * list holds whatever the download tasks add to it.
     */
    fun downloadMessagesLocked(folder: SFolder, imapFolder: IMAPFolder?, messages: List<*>): ArrayList<SMessage> {
        val downloaded = ArrayList<SMessage>()

        for (item in messages) {
            val smallMessage: SMessage = item as ReadOnlyMessage
            if (isCanceled()) break

            val uniqueAmsKey = account.email + smallMessage.getUid()
            val task = MessageDownloadTask(this, smallMessage, imapFolder!!, folder, downloaded)
            val lockMap = AbstractSyncManager.lockMap
            // The lock is created under the lockMap monitor so that threads downloading the same
            // message share one ReentrantReadWriteLock instead of each making its own.
            synchronized(lockMap) {
                if (lockMap[uniqueAmsKey] == null) {
                    lockMap[uniqueAmsKey] = ReentrantReadWriteLock()
                }
            }
            // The download task runs while holding that message's write lock, so two managers
            // cannot download the same account message at once.
            MailUtils.withWriteLock(lockMap[uniqueAmsKey] as ReentrantReadWriteLock, task)
        }

        return downloaded
    }

    //오프라인 메일에 대해서 다운로드 한다.
    fun syncAndDownloadMessagesRange(folder: SFolder, imapFolder: IMAPFolder?, startIndex: Int, syncCount: Int) {
        Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "syncAndDownloadMessages folder:$folder startIndex:$startIndex syncCount:$syncCount")

        // Server sync is skipped after a cancel, but the not-downloaded local messages in the same
        // range are still read, and their count is still reported.
        if (!isCanceled()) {
            syncMessageRange(folder, imapFolder, startIndex, syncCount)
        }
        val notDownloaded = getMessagesLocked(startIndex, syncCount, folder)
        Logger2.printLog(Log.INFO, "MORE_SYNC", "[FOLDER_SYNC] syncAndDownloadMessages ${folder.name} request startIndex:$startIndex syncCount:$syncCount but check not downloaded is ${notDownloaded.size}")

        Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "downloadMessages folder:$folder")

        val messagesSize = notDownloaded.size
        // Status 211 is sent before downloading. The finally block always reports the requested
        // download count through sendMessageDownload, even when a download throws.
        sendMessageSync(211, folder, -1L)
        try {
            val messages = downloadMessagesLocked(folder, imapFolder, notDownloaded)

            // reopen the folder and run the returned messages again
            MailUtils.closeFolderSilently(imapFolder)
            // The reopened folder comes from the same pooled connection, found by the local
            // folder's name. The second pass's result is not used.
            val reopenedFolder = imapPoolItem!!.acquire().findFolder(folder.name)
            try {
                MailUtils.openImapFolder(reopenedFolder, 1)
                downloadMessagesLocked(folder, reopenedFolder, messages)
            } finally {
                MailUtils.closeFolderSilently(reopenedFolder)
            }
        } finally {
            sendMessageDownload(messagesSize, folder)
            Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "downloadMessages done")
        }
    }

    //오프라인 메일에 대역에 대해서 싱크한다.
    fun syncMessageRange(folder: SFolder, imapFolder: IMAPFolder?, startIndex: Int, syncCount: Int) {
        // syncCount is copied into a var so that it can be clamped to the account's batch size
        // below.
        var syncCount = syncCount
        Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "syncMessages folder:$folder imapFolder startIndex:$startIndex syncCount:$syncCount")

        // Status 201 is sent before the sync and 205 in finally, so 205 also follows the early
        // return and any exception.
        sendFolderStatusSync(folder, 201)

        try {
            // A folder with an empty name is not synced, but still gets both status notifications.
            if (!TextUtils.isEmpty(folder.name)) {
                val batchSize = AbstractSyncManager.getBatchSize(account, folder)
                // The range is cut at the batch size. With batchSize 50, startIndex 40 and
                // syncCount 20, 60 > 50 gives syncCount 10. With startIndex 50 the count becomes 0
                // and nothing is synced.
                if (startIndex + syncCount > batchSize) {
                    syncCount = batchSize - startIndex
                    if (syncCount <= 0) return
                }
                // The folder sync task runs through setListener on the same imapFolder, which the
                // caller has opened.
                val task = FolderSyncTask(this, folder, imapFolder, startIndex, syncCount)
                setListener(task)
            }
        } finally {
            sendFolderStatusSync(folder, 205)
            Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "syncMessages done")
        }
    }

    /**
     * Returns true when a stored history entry for this account will put this message's UID back
     * into this folder. Only entries with command type 1, 8 or 9 whose destination folder id is
     * this folder are checked.
     */
    fun willBeRestored(message: SMessage, folder: SFolder): Boolean {
        val historyDao = MailDao.instance
        val accountId = account.id
        val context = context
        for (history in historyDao.getHistories(historyDao.getReadableDatabase(context), accountId, 0) as ArrayList<SHistory>) {
            val commandType = history.commandType
            // && binds tighter than ||, so an entry is skipped when its type is none of the three
            // or when its destination differs.
            if (commandType != 1 && commandType != 8 && commandType != 9 || history.dstFolderId != folder.id) {
                continue
            }
            for (uid in history.getUids(context)) {
                if (message.getUid() == uid) {
                    Logger2.printLog(Log.VERBOSE, "IMAPSyncManager", "[history] this message will be restore uid=$uid")
                    return true
                }
            }
        }
        return false
    }

    @Synchronized
    override fun close() {
        super.close()

        if (imapPoolItem != null) { // ConnectionPool created
            val amsStore = handlerParam
            if ((amsStore != null && amsStore.info.syncType == SyncMessageType.TYPE_REQ_IMAP_IDLE) // IMAP IDLE SYNC
                    || !AppUtils.isDeviceInteractive()) { // Or-Screen-OFF (don't keep connection)
                imapPoolItem!!.release()
            } else {
                imapPoolItem!!.free()
            }
        }
    }

    /**
     * Unlike close, pause always uses release and does not look at the request type or the screen
     * state.
     */
    override fun pause() {
        val imapPoolItem = imapPoolItem
        if (imapPoolItem != null) imapPoolItem.release()
    }

    @Throws(MessagingException::class)
    override fun findMessageByMailId(amsMessage: String, folder: SFolder): SMessage? {
        throw MessagingException("not support method")
    }

    /**
     * Stores the server message as a row of folder (headers fetched first), as its own thread.
     * When a row with its UID already exists, that row's id is taken instead.
     */
    private fun insertServerMessage(folder: SFolder, imapFolder: IMAPFolder, mimeMessage: Message): SMessage {
        // Headers are fetched before the UID is read and toMessage builds the row, so the row is
        // built from loaded headers.
        imapPoolItem!!.acquire().fetchHeaders(imapFolder, arrayOf(mimeMessage))
        val uid = imapFolder.getUID(mimeMessage)
        val message = FolderSyncTask.toMessage(account, folder, uid, mimeMessage)
        val dao = MessageDao.instance
        val db = dao.getWritableDatabase(context)
        try {
            // A newly inserted message starts its own thread: its row id becomes its thread id,
            // and that value is written back to the row.
            val id = dao.insertMessage(db, message)
            message.id = id
            message.setThreadId(id)
            dao.updateThreadId(db, message)
        } catch (e: android.database.sqlite.SQLiteConstraintException) {
            // (account, folder, uid) is unique: the stored row is this message.
            val stored = dao.getMessageByUid(context, account.id, folder.id, uid) ?: throw e
            // Only the id is taken from the stored row. The returned object otherwise carries the
            // server values just built, and its thread id is not set in this branch.
            message.id = stored.id
        }
        return message
    }

    /**
     * id is used as a server UID here. Returns null when the server folder or the message is
     * missing. Storing runs under the manager's lock. On a closed store or folder, or an
     * IllegalStateException with the folder shut, the whole lookup is retried once on a freshly
     * found folder, and a second failure propagates.
     */
    override fun findMessageById(id: Long, folder: SFolder): SMessage? {
        val imapPoolItem = imapPoolItem!!
        var imapFolder: IMAPFolder? = imapPoolItem.acquire().findFolder(folder.name) ?: return null
        Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "syncMessage folder:$folder uid:$id mid:필요합니다. TODO")
        MailUtils.openImapFolder(imapFolder, 1)

        try {
            imapPoolItem.acquire()
            val mimeMessage = imapFolder!!.getMessageByUID(id) ?: return null
            // Copied into a val so that the lambda captures a fixed, non-null reference; the var
            // imapFolder is reassigned in the retry path.
            val openFolder = imapFolder!!
            return MailUtils.withWriteLock(lock, app.ui.Provider { insertServerMessage(folder, openFolder, mimeMessage) }) as SMessage?
        } catch (e: Exception) {
            if (e is StoreClosedException || e is FolderClosedException || (e is IllegalStateException && !imapFolder!!.isOpen)) {
                Logger2.printLog(Log.INFO, "IMAPSyncManager", " syncMessage retry start e:" + e.message)
                MailUtils.closeFolderSilently(imapFolder)
                // 항상 새로 받아와야 하므로 이렇게 처리한다.
                imapFolder = imapPoolItem.acquire().findFolder(folder.name)
                if (imapFolder == null) {
                    return null
                }
                MailUtils.openImapFolder(imapFolder, 1)
                imapPoolItem.acquire()
                val mimeMessage = imapFolder.getMessageByUID(id) ?: return null
                val reopened: IMAPFolder = imapFolder
                val message = MailUtils.withWriteLock(lock, app.ui.Provider { insertServerMessage(folder, reopened, mimeMessage) }) as SMessage?
                Logger2.printLog(Log.INFO, "IMAPSyncManager", " syncMessage retry end")
                return message
            } else {
                throw e
            }
        } finally {
            // Closes whichever folder imapFolder refers to at this point, which after a retry is
            // the reopened one.
            MailUtils.closeFolderSilently(imapFolder)
            Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "syncMessage done")
        }
    }

    /**
     * Downloads the message's incomplete attachments. No server work happens unless at least one
     * attachment fails isAttachmentComplete, and already complete ones are skipped.
     */
    override fun fetchMessageBody(context: Context, folder: SFolder, message: SMessage, attachments: List<Attachment>) {
        var pendingExist = false
        for (attachment in attachments) {
            if (!AppUtils.isAttachmentComplete(context, attachment)) {
                pendingExist = true
                break
            }
        }

        if (pendingExist) {
            Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "downloadAttachments folder:$folder message:$message")
            val imapPoolItem = imapPoolItem!!
            val imapFolder = imapPoolItem.acquire().findFolder(folder.name)
            MailUtils.openImapFolder(imapFolder, 1)

            try {
                imapPoolItem.acquire()
                val uid = message.getUid()
                val mimeMessage = imapFolder!!.getMessageByUID(uid) ?: throw DefaultStatusException("No Message : " + folder.name)
                imapPoolItem.acquire().fetchHeaders(imapFolder, arrayOf<Message>(mimeMessage))

                val internalMailDataDir = MessageUtils.getInternalMailDataDir(context, message.accountId)
                val externalMailDataDir = MessageUtils.getExternalMailDataDir(message.accountId)

                val mimeMessageParser = MimeMessageParser(mimeMessage, message.downloadFilePrefixWithRowId, internalMailDataDir, externalMailDataDir)
                // The parser renders with skipOutput set, which is cleared again before the
                // saveAttachment calls below.
                mimeMessageParser.skipOutput = true
                mimeMessageParser.renderPart(mimeMessageParser.session)
                mimeMessageParser.skipOutput = false

                // Each incomplete attachment is saved by its index into the external data
                // directory and marked downloaded right away. If one save throws, the attachments
                // handled before it stay marked.
                for (attachment in attachments) {
                    if (!AppUtils.isAttachmentComplete(context, attachment)) {
                        mimeMessageParser.saveAttachment(attachment.index, null)
                        attachment.setSavedDir(externalMailDataDir)
                        MessageDao.instance.markAttachmentDownloaded(context, message, attachment.index, externalMailDataDir)
                    }
                }
            } finally {
                MailUtils.closeFolderSilently(imapFolder)
                Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "downloadAttachments done")
            }
        }
    }

    /**
     * Appends amsMessage to the server folder with the local folder's name, creating that folder
     * when it is missing or does not exist. Returns what addMessages returns, or null when the
     * folder still cannot be found after creation.
     */
    override fun fetchMimeMessages(amsMessage: MimeMessage, folder: SFolder): Array<Message>? {
        Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "append folder:$folder")
        val imapPoolItem = imapPoolItem!!
        var imapFolder = imapPoolItem.acquire().findFolder(folder.name)
        if (imapFolder == null || !imapFolder.exists()) {
            imapPoolItem.acquire().createFolder(folder.name)
            imapFolder = imapPoolItem.acquire().findFolder(folder.name)
        }

        if (imapFolder != null) {
            // Unlike the other operations, this one opens the folder with mode 2.
            MailUtils.openImapFolder(imapFolder, 2)
            var messages: Array<Message>? = null
            try {
                imapPoolItem.acquire()
                messages = imapFolder.addMessages(arrayOf<Message>(amsMessage))
            } finally {
                MailUtils.closeFolderSilently(imapFolder)
            }
            return messages
        }

        return null
    }

    override fun cancel() {
        // Setting canceled stops the loops and steps that check isCanceled at their next check.
        // The interrupt wakes the IMAP client's recorded thread. Both the reference and the thread
        // it holds may be absent, and then nothing is interrupted.
        canceled = true
        val imapPoolItem = imapPoolItem
        if (imapPoolItem != null) {
            val imapClient = imapPoolItem.client
            Logger2.verbose("IMAPClient", "[imapClient] interrupt")
            val threadRef = imapClient.thread
            if (threadRef != null) {
                val threadSaved = threadRef.get()
                threadSaved?.interrupt()
            }
        }
    }

    /**
     * Syncs the requested range of message headers without downloading bodies; the folder is
     * opened here and closed in finally.
     */
    override fun syncMessages(startIndex: Int, syncCount: Int, folder: SFolder) {
        Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "syncMessages folder:$folder startIndex:$startIndex syncCount:$syncCount")

        val imapFolder = imapPoolItem!!.acquire().findFolder(folder.name)
        MailUtils.openImapFolder(imapFolder, 1)

        try {
            syncMessageRange(folder, imapFolder, startIndex, syncCount)
        } finally {
            MailUtils.closeFolderSilently(imapFolder)
            Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "syncMessages done")
        }
    }

    /**
     * Returns at once unless some attachment is pending. Otherwise it renders the server message
     * and saves only the incomplete attachments that are both inline and previewable. Other
     * pending attachments are left as they are.
     */
    override fun deleteMessage(context: Context, folder: SFolder, message: SMessage) {
        val attachments = MessageDao.instance.getAttachments(context, message)

        val hasPendingAttachment = MessageUtils.hasPendingAttachment(context, attachments)
        if (!hasPendingAttachment) return
        Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "downloadAllInlineImageAttachments folder:$folder message:$message")

        val imapPoolItem = imapPoolItem!!
        val imapFolder = imapPoolItem.acquire().findFolder(folder.name)
        MailUtils.openImapFolder(imapFolder, 1)
        if (imapFolder == null) return

        try {
            val internalMailDataDir = MessageUtils.getInternalMailDataDir(context, message.accountId)
            val externalMailDataDir = MessageUtils.getExternalMailDataDir(message.accountId)
            imapPoolItem.acquire()
            val uid = message.getUid()
            val mimeMessage = imapFolder.getMessageByUID(uid) ?: throw DefaultStatusException("No Message : " + folder.name)
            imapPoolItem.acquire().fetchHeaders(imapFolder, arrayOf<Message>(mimeMessage))

            val mimeMessageParser = MimeMessageParser(mimeMessage, message.downloadFilePrefixWithRowId, internalMailDataDir, externalMailDataDir)
            mimeMessageParser.renderPart(mimeMessageParser.session)


            for (attachment in attachments) {
                if (!AppUtils.isAttachmentComplete(context, attachment)) {
                    if (attachment.isInline && attachment.isPreviewable) {
                        mimeMessageParser.saveAttachment(attachment.index, null)
                        attachment.setSavedDir(externalMailDataDir)
                        MessageDao.instance.markAttachmentDownloaded(context, message, attachment.index, externalMailDataDir)
                    }
                }
            }
        } finally {
            MailUtils.closeFolderSilently(imapFolder)
            Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "downloadAllInlineImageAttachments done")
        }
    }

    /**
     * A null folder or message does nothing. A server folder that cannot be found raises
     * StatusOnlyException(1405). A closed store or folder gets one retry on a newly found and
     * opened folder, and any other error propagates.
     */
    override fun updateMessage(context: Context, folder: SFolder?, message: SMessage?) {
        if (folder == null || message == null) return
        var imapFolder: IMAPFolder? = imapPoolItem!!.acquire().findFolder(folder.name)
                ?: throw StatusOnlyException(1405)
        MailUtils.openImapFolder(imapFolder, 1)

        try {
            fetchMessage(context, folder, imapFolder, message)
        } catch (e: Exception) {
            if (e is StoreClosedException || e is FolderClosedException || (e is IllegalStateException && !imapFolder!!.isOpen)) {
                Logger2.printLog(Log.INFO, "IMAPSyncManager", "downloadMessage retry start")
                MailUtils.closeFolderSilently(imapFolder)
                imapFolder = imapPoolItem!!.acquire().findFolder(folder.name)
                MailUtils.openImapFolder(imapFolder, 1)
                fetchMessage(context, folder, imapFolder, message)
                Logger2.printLog(Log.INFO, "IMAPSyncManager", "downloadMessage retry end")
            } else {
                throw e
            }
        } finally {
            MailUtils.closeFolderSilently(imapFolder)
            Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "downloadMessage done")
        }
    }

    /**
     * Saves the single attachment at attachmentIndex, with progress reported through
     * progressCallback. The callback is given the open folder before saving. The row is marked
     * downloaded only after saveAttachment returns, so a failed save leaves it pending.
     */
    override fun fetchAttachment(context: Context, folder: SFolder, message: SMessage, attachmentIndex: Int, progressCallback: ProgressCallback) {
        Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "downloadAttachments folder:$folder message:$message")
        val imapPoolItem = imapPoolItem!!
        val imapFolder = imapPoolItem.acquire().findFolder(folder.name)
        MailUtils.openImapFolder(imapFolder, 1)

        try {
            val internalMailDataDir = MessageUtils.getInternalMailDataDir(context, message.accountId)
            val externalMailDataDir = MessageUtils.getExternalMailDataDir(message.accountId)
            if (imapFolder == null) throw DefaultStatusException("No imap-folder : " + folder.name)
            imapPoolItem.acquire()
            val uid = message.getUid()
            val mimeMessage = imapFolder.getMessageByUID(uid) ?: throw DefaultStatusException("No Message : " + folder.name)
            imapPoolItem.acquire().fetchHeaders(imapFolder, arrayOf<Message>(mimeMessage))

            val mimeMessageParser = MimeMessageParser(mimeMessage, message.downloadFilePrefixWithRowId, internalMailDataDir, externalMailDataDir)
            mimeMessageParser.renderPart(mimeMessageParser.session)

            progressCallback.folder = imapFolder
            mimeMessageParser.saveAttachment(attachmentIndex, progressCallback)
            MessageDao.instance.markAttachmentDownloaded(context, message, attachmentIndex, externalMailDataDir)
        } finally {
            MailUtils.closeFolderSilently(imapFolder)
            Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "downloadAttachments done")
        }
    }

    /**
     * Status 301 is sent before and 302 in finally, so both are sent even when replay is skipped
     * for no network or for an account with repeated authentication failures.
     */
    override fun syncHistory() {
        Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "syncHistory")
        sendAccountSync(301)
        try {
            if (!MailUtils.isNetworkAvailable(context)) {
                Logger2.printLog(Log.WARN, "HISTORY_SYNC", "no network for history" + Logger2.maskEmail(account.email))
            } else if (account.isManyAuthenticationFailed) {
                Logger2.printLog(Log.INFO, "HISTORY_SYNC", "auth failed accound:" + Logger2.maskEmail(account.email))
            } else {
                // The stored histories are replayed through the handler (HistoryReplayTask).
                setListener(mail.sync3.HistoryReplayTask(this, TaskHolder.threadPool, imapPoolItem!!, syncCallback))
            }
        } finally {
            sendAccountSync(302)
        }
    }

    /**
     * Opens the folder, syncs and downloads the range, and retries once on a fresh folder after a
     * closed store or folder. Here the IllegalStateException check also needs a non-null folder.
     * System.gc runs after every attempt, including failures.
     */
    override fun syncRange(startIndex: Int, syncCount: Int, folder: SFolder) {
        Logger2.printLog(Log.INFO, "MESSAGE_SYNC", "-  syncAndDownloadMessages: $folder account: " + Logger2.maskEmail(account.displayName))

        val imapPoolItem = imapPoolItem!!
        var imapFolder = imapPoolItem.acquire().findFolder(folder.name)
        MailUtils.openImapFolder(imapFolder, 1)

        try {
            syncAndDownloadMessagesRange(folder, imapFolder, startIndex, syncCount)
        } catch (e: Exception) {
            if (e is StoreClosedException || e is FolderClosedException || (e is IllegalStateException && imapFolder != null && !imapFolder!!.isOpen)) {
                Logger2.printLog(Log.INFO, "MESSAGE_SYNC", " syncAndDownloadMessages retry start e:" + e.message)
                MailUtils.closeFolderSilently(imapFolder)
                imapFolder = imapPoolItem.acquire().findFolder(folder.name)
                MailUtils.openImapFolder(imapFolder, 1)
                syncAndDownloadMessagesRange(folder, imapFolder, startIndex, syncCount)
                Logger2.printLog(Log.INFO, "MESSAGE_SYNC", " syncAndDownloadMessages retry end")
            } else {
                throw e
            }
        } finally {
            MailUtils.closeFolderSilently(imapFolder)
            System.gc()
        }
    }

    override fun reset() {
        sendAccountSync(1)
        val account = account
        Logger2.printLog(Log.INFO, "MESSAGE_SYNC", "#IMAPSyncManager ## sync ## - account:" + Logger2.maskEmail(account.displayName) + " -------")
        // Cancel is checked once before the loop; each folder's syncRange then makes its own
        // cancel checks.
        if (!isCanceled()) {
            val list = MailDao.folderDao.getFolders(context, account)
            for (i in 0 until list.size) {
                val folder = list[i] as SFolder?
                if (folder !is InboxFolder && folder !is ArchiveFolder && folder !is SentFolder && folder !is UserFolder) {
                    Logger2.printLog(Log.INFO, "MESSAGE_SYNC", "-  Skip sync: none  $folder")
                } else if (account.settings.isSyncFolder(folder)) {
                    Logger2.printLog(Log.INFO, "MESSAGE_SYNC", "-  syncAndDownloadMessages: $folder account: " + Logger2.maskEmail(account.displayName))
                    // A folder with id 0 is never synced, even when enabled.
                    if (folder != null && folder.id != 0L) {
                        syncRange(0, 20, folder)
                    }
                } else {
                    Logger2.printLog(Log.INFO, "MESSAGE_SYNC", "-  Skip sync: false $folder")
                }
            }
        }
    }

    override fun onAccountChanged(account: Account?) {
        Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "syncFolder account:" + if (account != null) Logger2.maskEmail(account.email) else "null")
        sendAccountSync(101)
        // The folder sync task runs between the 101 and 106 notifications, even when the account
        // is null.
        // The server's folder list becomes the local one (inserted or updated first, then the
        // local folders the server no longer has are deleted). A cancel midway leaves the local
        // folders as they are.
        setListener(app.ui.Provider {
            val serverFolders = ArrayList<SFolder>()
            var sort = 0
            // Folders are listed from the pooled connection. The account parameter is used only
            // for the log line above; the task works with this.account.
            for (imapFolder in imapPoolItem!!.acquire().listFolders()) {
                if (isCanceled()) return@Provider null
                // A folder that only holds subfolders carries no messages.
                if (imapFolder.type == javax.mail.Folder.HOLDS_FOLDERS) continue
                // The type comes from the special-use attributes first, then from the full name.
                val attributes = try {
                    imapFolder.attributes.toList()
                } catch (e: MessagingException) {
                    Logger2.error("IMAPSyncManager", "syncFolder attributes", e)
                    emptyList()
                }
                // Each special-use attribute is resolved first, then the full name, and the first
                // result other than 11 wins; when none differs, the type is 11. For example,
                // attributes ["\\HasNoChildren", "\\Sent"] on "Sent Items" give whatever type
                // "\\Sent" resolves to, if that type is not 11.
                val folderType = (attributes + imapFolder.fullName)
                    .map { app.folder.FolderTypes.resolveFolderType(this.account, it) }
                    .firstOrNull { it != 11 } ?: 11
                var sFolder = app.folder2.SFolderFactory.createFolder(folderType)
                // A second folder of one type is kept as a user folder.
                if (sFolder !is UserFolder && serverFolders.any { it.javaClass == sFolder.javaClass }) {
                    sFolder = app.folder2.SFolderFactory.createFolder(11)
                }
                sFolder.name = imapFolder.fullName
                sFolder.lastUpdatedAt = Date().time
                // Counts are capped at 1000; a value the STATUS answer lacks (-1) is asked of the
                // folder itself.
                val status = imapFolder.doCommand { protocol -> protocol.status(imapFolder.fullName, null) } as com.sun.mail.imap.protocol.Status
                // For example, total 2500 is stored as 1000. A total of -1 makes the code read
                // messageCount from the folder instead, and that value is capped the same way.
                sFolder.totalCount = Math.min(if (status.total == -1) imapFolder.messageCount else status.total, 1000)
                sFolder.unreadCount = Math.min(if (status.unseen == -1) imapFolder.unreadMessageCount else status.unseen, 1000)
                // UIDNEXT and UIDVALIDITY are not capped; a -1 in the answer falls back to the
                // folder's own value.
                sFolder.uidNext = if (status.uidnext == -1L) imapFolder.uidNext else status.uidnext
                sFolder.uidValidity = if (status.uidvalidity == -1L) imapFolder.uidValidity else status.uidvalidity
                // Sort numbers follow the listing order of kept folders only. Skipped folders do
                // not use a number, so the values run 0, 1, 2 without gaps.
                sFolder.sort = sort++
                serverFolders.add(sFolder)
            }
            insertOrUpdateFolders(serverFolders, false)
            deleteNotExistsFolders(serverFolders)
            null
        })
        sendAccountSync(106)
    }
}
