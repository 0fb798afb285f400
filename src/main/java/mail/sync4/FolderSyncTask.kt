package mail.sync4

import android.util.Log
import app.dao.MailDao
import app.dao.MessageDao
import app.ui.Logger2
import app.ui.Provider
import com.sun.mail.imap.IMAPFolder
import javax.mail.FetchProfile
import javax.mail.Flags
import javax.mail.Message
import javax.mail.UIDFolder
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.ImportantFolder
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder

/**
 * The IMAP page sync of one folder, run under the manager's write lock (setListener): the
 * folder's counts are taken from the open server folder, the server messages of the page are
 * compared by UID with the stored ones, and the stored rows are updated (seen and star flags),
 * deleted (gone from the server) or inserted (new on the server). Unread and important views
 * only clear the flag that put a message there instead of deleting it. A cancel ends the sync
 * between the steps.
 */
class FolderSyncTask(
    private val manager: ImapSyncManager,
    private val folder: SFolder,
    private val imapFolder: IMAPFolder?,
    private val startIndex: Int,
    private val syncCount: Int
) : Provider {

    override fun get(): Any? {
        val imapFolder = imapFolder ?: return null
        val context = manager.context
        val account = manager.account
        if (manager.isCanceled()) return null

        // the folder's counts, capped at 1000
        val totalCount = imapFolder.messageCount
        folder.totalCount = Math.min(totalCount, 1000)
        folder.unreadCount = Math.min(imapFolder.unreadMessageCount, 1000)
        val folderDao = MailDao.FOURTH_INSTANCE
        folderDao.updateFolderCounts(folderDao.getWritableDatabase(context), folder)
        if (manager.isCanceled()) return null

        // The page counts back from the newest message: with 100 messages, startIndex 0 and
        // syncCount 20 give sequence numbers 81..100.
        val endIndex = totalCount - startIndex
        val serverMessages: Array<Message> = if (endIndex <= 0) {
            arrayOf()
        } else {
            imapFolder.getMessages(Math.max(endIndex - syncCount + 1, 1), endIndex).also {
                imapFolder.fetch(it, FetchProfile().apply {
                    add(UIDFolder.FetchProfileItem.UID)
                    add(FetchProfile.Item.FLAGS)
                })
            }
        }
        // Both lists are walked newest first (descending UID order).
        val server = serverMessages.map { Pair(imapFolder.getUID(it), it) }.sortedByDescending { it.first }
        if (manager.isCanceled()) return null
        val local = manager.getClientMessages(startIndex, 400, folder).sortedByDescending { it.getUid() }
        if (manager.isCanceled()) return null

        val inserts = ArrayList<Pair<Long, Message>>()
        val updates = ArrayList<SMessage>()
        val deletes = ArrayList<SMessage>()
        val unflags = ArrayList<SMessage>()
        val virtual = folder is UnreadFolder || folder is DaumUnreadFolder || folder is ImportantFolder
        var s = 0
        var d = 0
        while (s < server.size || d < local.size) {
            if (s >= server.size) {
                // Stored messages past the server page are gone only when the page reaches the
                // folder's oldest message.
                if (totalCount <= startIndex + syncCount) {
                    if (virtual) unflags.add(local[d]) else deletes.add(local[d])
                }
                d++
            } else if (d >= local.size) {
                inserts.add(server[s])
                s++
            } else {
                val suid = server[s].first
                val duid = local[d].getUid()
                if (suid < duid) {
                    // not on the server any more
                    if (virtual) unflags.add(local[d]) else deletes.add(local[d])
                    d++
                } else if (suid > duid) {
                    inserts.add(server[s])
                    s++
                } else {
                    val flags = server[s].second.flags
                    val stored = local[d]
                    stored.updateSeen(flags.contains(Flags.Flag.SEEN))
                    stored.updateMask(flags.contains(Flags.Flag.FLAGGED), 2L)
                    updates.add(stored)
                    s++
                    d++
                }
            }
        }

        val dao = MessageDao.instance
        val db = dao.getWritableDatabase(context)
        // Updates, deletes and cleared flags are committed together.
        db.beginTransaction()
        try {
            for (message in updates) {
                dao.updateMailStatus(db, message)
            }
            for (message in deletes) {
                dao.deleteMessage(context, db, message)
            }
            for (message in unflags) {
                // Leaving a virtual view means clearing what put the message there.
                if (folder is ImportantFolder) message.updateMask(false, 2L) else message.updateSeen(true)
                dao.updateMailStatus(db, message)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        for (message in updates + unflags) {
            manager.sendMessageSync(204, folder, message.id)
        }
        for (message in deletes) {
            manager.sendMessageSync(203, folder, message.id)
        }

        if (inserts.isNotEmpty() && !manager.isCanceled()) {
            val newMessages = inserts.map { it.second }.toTypedArray()
            manager.imapPoolItem!!.acquire().fetchHeaders(imapFolder, newMessages)
            for ((uid, mimeMessage) in inserts) {
                if (manager.isCanceled()) break
                try {
                    val message = toMessage(account, folder, uid, mimeMessage)
                    val stored = dao.getMessageByUid(context, account.id, folder.id, uid)
                    if (stored == null) {
                        // A new row is its own thread until the thread lookup links it.
                        val id = dao.insertMessage(db, message)
                        message.id = id
                        message.setThreadId(id)
                        dao.updateThreadId(db, message)
                        app.mail.util.MailUtils.linkThreadMessages(context, account, message)
                    } else {
                        message.id = stored.id
                        dao.updateMailStatus(db, message)
                    }
                    manager.sendMessageSync(202, folder, message.id)
                } catch (e: Exception) {
                    Logger2.error("IMAPSyncManager", "Cannot insert uid:$uid", e)
                }
            }
        }
        Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "[FOLDER_SYNC] ${folder.name} server:${server.size} insert:${inserts.size} update:${updates.size} delete:${deletes.size}")
        return null
    }

    companion object {
        /** The stored row of a new server message (headers fetched; the body follows on download). */
        @JvmStatic
        fun toMessage(account: Account, folder: SFolder, uid: Long, mimeMessage: Message): SMessage {
            val message = SMessage()
            message.accountId = account.id
            message.folderId = folder.id
            message.setUid(uid)
            fillMessage(message, mimeMessage)
            return message
        }

        /**
         * Fills the stored message's header fields and seen/star flags from the fetched server
         * message (before its body is parsed, or for a new row). Each header is read on its own,
         * so one that fails leaves only that field unset.
         */
        @JvmStatic
        fun fillMessage(message: SMessage, mimeMessage: Message) {
            runCatching { message.subject = mimeMessage.subject }
            runCatching { message.from = mimeMessage.from?.joinToString(",") }
            runCatching { message.to = mimeMessage.getRecipients(Message.RecipientType.TO)?.joinToString(",") }
            runCatching { message.cc = mimeMessage.getRecipients(Message.RecipientType.CC)?.joinToString(",") }
            runCatching { message.bcc = mimeMessage.getRecipients(Message.RecipientType.BCC)?.joinToString(",") }
            runCatching { message.replyTo = mimeMessage.replyTo?.joinToString(",") }
            val received = runCatching { mimeMessage.receivedDate?.time }.getOrNull()
            val sent = runCatching { mimeMessage.sentDate?.time }.getOrNull()
            message.sentDate = sent ?: received ?: System.currentTimeMillis()
            message.setReceivedDate(received ?: message.sentDate)
            runCatching { message.setMsgId(mimeMessage.getHeader("Message-ID")?.firstOrNull()) }
            runCatching { message.inReplyTo = mimeMessage.getHeader("In-Reply-To")?.firstOrNull() }
            runCatching { message.references = mimeMessage.getHeader("References")?.joinToString(" ") }
            val flags = mimeMessage.flags
            message.updateSeen(flags.contains(Flags.Flag.SEEN))
            message.updateMask(flags.contains(Flags.Flag.FLAGGED), 2L)
        }
    }
}
