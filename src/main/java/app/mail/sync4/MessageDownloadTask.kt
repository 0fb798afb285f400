package app.mail.sync4

import app.dao.MessageDao
import app.move.ReadOnlyMessage
import app.ui.Logger2
import app.ui.Provider
import app.util.AppUtilsHolder
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.sun.mail.imap.IMAPFolder
import java.io.Serializable
import java.util.Date
import mail.sync4.ImapSyncManager
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * Fields are typed Any. get2 casts them to sync manager, message, IMAP folder, SFolder and failure
 * list. then casts them to config component, two tasks, date and map.
 */
class MessageDownloadTask(
    private val owner: Any,
    private val item: Any,
    private val source: Any,
    private val scope: Serializable,
    private val target: Any
) : Continuation<Any, Any?>, Provider {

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
        // The message is read again from the DAO, so the downloaded check uses stored state rather
        // than the passed-in object.
        val updatedMessage = instance.getMessageById(appContext, messageId)
        try {
            if (updatedMessage != null && !updatedMessage.isDownloaded) {
                Logger2.printLog(3, "IMAPSyncManager", "[downloadMessages] message:" + Logger2.maskString(updatedMessage.getDisplaySubject()))
                pool.acquire()
                val messageByUid = imapFolder.getMessageByUID((readOnlyMessage as SMessage).getUid())
                // Cancellation is checked after each network step. Returning here skips event 204.
                if (imapSyncManager.isCanceled()) return Void.TYPE
                pool.acquire().fetchHeaders(imapFolder, arrayOf(messageByUid))
                if (imapSyncManager.isCanceled()) return Void.TYPE
                val message = readOnlyMessage.copy()
                AppUtilsHolder.populateMessageFromImap(messageByUid, message)
                if (imapSyncManager.isCanceled()) return Void.TYPE
                try {
                    imapSyncManager.downloadMessageCore(appContext, sFolder, message, messageByUid)
                } catch (error: OutOfMemoryError) {
                    Logger2.printLog(5, "IMAPSyncManager", "Fail to download message. OutOfMemoryError. message : $readOnlyMessage")
                    try {
                        System.gc()
                        imapSyncManager.downloadMessageCore(appContext, sFolder, message, messageByUid)
                    } catch (th: Throwable) {
                        Logger2.error("IMAPSyncManager", "run gc(), but Fail to download message. message : $readOnlyMessage")
                    }
                } catch (th: Throwable) {
                    // Other download failures are dropped unless debugForceLog is set. In both
                    // cases event 204 is still sent.
                    if (MailApplication.debugForceLog) {
                        Logger2.writeCrashReport("IMAPSyncManager", "FailToDownload account:" + Logger2.maskEmail(imapSyncManager.account.getEmail()) + " message : " + (readOnlyMessage as SMessage).getUid(), th)
                    }
                }
            } else if (updatedMessage != null) {
                Logger2.printLog(5, "IMAPSyncManager", "[downloadMessages] already downloaded: " + Logger2.maskString(updatedMessage.getDisplaySubject()))
            } else {
                Logger2.printLog(5, "IMAPSyncManager", "[downloadMessages] updatedMessage is null")
            }
            // Event 204 is sent for downloaded, already-downloaded and missing messages alike.
            imapSyncManager.notifyMessageEvent(204, sFolder, readOnlyMessage.id)
        } catch (e: Throwable) {
            // The message goes into failedMessages only for these two error types, or an
            // IllegalStateException while the folder is closed. Other throwables are dropped.
            if ((e is javax.mail.FolderClosedException) || (e is javax.mail.StoreClosedException) || (e is IllegalStateException && !imapFolder.isOpen)) {
                failedMessages.add(readOnlyMessage)
            }
        }
        // The result is always Void.TYPE. Outcomes show only through failedMessages and the event.
        return Void.TYPE
    }

    override fun then(task: Task<Any>): Any? {
        val remoteConfigComponent = owner as mb.h_2
        val task1 = item as Task<*>
        val task2 = source as Task<*>
        val date = scope as Date
        val map = target as Map<String, *>
        // The installation ID failure is checked before the token failure, so only the first
        // failing task's error is reported.
        val resultTask = if (!task1.isSuccessful) {
            Tasks.forException<Any>(lb.c_2("Firebase Installations failed to get installation ID for fetch.", task1.exception))
        } else if (!task2.isSuccessful) {
            Tasks.forException<Any>(lb.c_2("Firebase Installations failed to get installation auth token for fetch.", task2.exception))
        } else {
            val str = task1.result as String
            val token = (task2.result as qa.a_2).a
            try {
                val configUpdate = remoteConfigComponent.a(str, token, date, map)
                // A non-zero a is returned as is. Only when a is zero are the contents written to
                // storage before the final step runs on remoteConfigComponent.c.
                if (configUpdate.a != 0) {
                    Tasks.forResult(configUpdate)
                } else {
                    val storage = remoteConfigComponent.f
                    val contents = configUpdate.b
                    val executor = storage.a
                    Tasks.call(executor, va.j_2(1, storage, contents))
                        .onSuccessTask(executor, va.k_2(1, storage, contents, true))
                        .onSuccessTask(remoteConfigComponent.c, b3.h_2(configUpdate, 20))
                }
            } catch (e: lb.e_2) {
                // lb.e_2 from the fetch becomes a failed task instead of being thrown.
                Tasks.forException<Any>(e)
            }
        }
        return resultTask
    }
}
