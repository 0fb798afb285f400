/*
 * Downloads the body of one message during an IMAP sync and reports the result. get casts its five
 * fields and reloads the message from MessageDao by id. Only when the message exists and is not
 * yet downloaded does it fetch the server message by UID, fetch its headers, fill a copy of the
 * message and pass that copy to downloadMessageCore. Cancel checks between those steps return
 * early; otherwise sync code 204 is sent for the folder and message id. Failures caused by a
 * closed folder or store add the message to the shared failure list.
 */
package app.mail.sync4

import android.util.Log
import app.dao.MessageDao
import app.move.ReadOnlyMessage
import app.ui.Logger2
import app.ui.Provider
import com.sun.mail.imap.IMAPFolder
import java.io.Serializable
import mail.sync4.ImapSyncManager
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * Fields are typed Any. get casts them to sync manager, message, IMAP folder, SFolder and failure
 * list.
 */
class MessageDownloadTask(
    private val owner: Any,
    private val item: Any,
    private val source: Any,
    private val scope: Serializable,
    private val target: Any
) : Provider {

    override fun get(): Any? {
        val imapSyncManager = owner as ImapSyncManager
        val readOnlyMessage = item as ReadOnlyMessage
        val imapFolder = source as IMAPFolder
        val sFolder = scope as SFolder
        val failedMessages = target as MutableList<ReadOnlyMessage>
        val pool = imapSyncManager.imapPoolItem!!
        val instance = MessageDao.instance
        val messageId = readOnlyMessage.id
        val appContext = imapSyncManager.context
        // The stored row, not the passed-in message, decides whether a download is still needed.
        val updatedMessage = instance.getMessageById(appContext, messageId)
        try {
            if (updatedMessage != null && !updatedMessage.isDownloaded) {
                Logger2.printLog(Log.DEBUG, "IMAPSyncManager", "[downloadMessages] message:" + Logger2.maskString(updatedMessage.getDisplaySubject()))
                pool.acquire()
                val messageByUid = imapFolder.getMessageByUID((readOnlyMessage as SMessage).getUid())
                // Each cancel check returns without sending the 204 sync message.
                if (imapSyncManager.isCanceled()) return Void.TYPE
                pool.acquire().fetchHeaders(imapFolder, arrayOf(messageByUid))
                if (imapSyncManager.isCanceled()) return Void.TYPE
                // fillMessage and downloadMessageCore work on this copy.
                val message = readOnlyMessage.copy()
                mail.sync4.FolderSyncTask.fillMessage(message, messageByUid)
                if (imapSyncManager.isCanceled()) return Void.TYPE
                try {
                    imapSyncManager.downloadMessageCore(appContext, sFolder, message, messageByUid)
                } catch (error: OutOfMemoryError) {
                    Logger2.printLog(Log.WARN, "IMAPSyncManager", "Fail to download message. OutOfMemoryError. message : $readOnlyMessage")
                    try {
                        System.gc()
                        imapSyncManager.downloadMessageCore(appContext, sFolder, message, messageByUid)
                    } catch (th: Throwable) {
                        Logger2.error("IMAPSyncManager", "run gc(), but Fail to download message. message : $readOnlyMessage")
                    }
                } catch (th: Throwable) {
                    if (MailApplication.debugForceLog) {
                        Logger2.writeCrashReport("IMAPSyncManager", "FailToDownload account:" + Logger2.maskEmail(imapSyncManager.account.getEmail()) + " message : " + (readOnlyMessage as SMessage).getUid(), th)
                    }
                }
            } else if (updatedMessage != null) {
                Logger2.printLog(Log.WARN, "IMAPSyncManager", "[downloadMessages] already downloaded: " + Logger2.maskString(updatedMessage.getDisplaySubject()))
            } else {
                Logger2.printLog(Log.WARN, "IMAPSyncManager", "[downloadMessages] updatedMessage is null")
            }
            // Also sent when the message was already downloaded or is no longer stored.
            imapSyncManager.sendMessageSync(204, sFolder, readOnlyMessage.id)
        } catch (e: Throwable) {
            // Only a closed folder or store, or an IllegalStateException while the folder is
            // closed, records the message as failed. Every other error, including one from
            // fetching by UID or fetching headers, is dropped, and no 204 message is sent.
            if ((e is javax.mail.FolderClosedException) || (e is javax.mail.StoreClosedException) || (e is IllegalStateException && !imapFolder.isOpen)) {
                failedMessages.add(readOnlyMessage)
            }
        }
        // The result is Void.TYPE on every path, so it carries no outcome.
        return Void.TYPE
    }
}
