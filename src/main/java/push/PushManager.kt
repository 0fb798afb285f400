/*
 * Filters push message identities for one account and turns the survivors into a new-mail
 * notification. handlePush first gives each message its folder and drops those without one. It
 * then drops messages with flags -1, messages whose subject contains a configured keyword and
 * messages in folders not allowed for push; the last two are also stored as -1 through
 * updateNotiState. For the remaining messages with flags 0, each folder is synced once, and then
 * notifyNewMail shows the notification and marks those messages 1. The flags value therefore works
 * as a state: 0 not yet notified, -1 dropped, 1 notified.
 */
package push

import android.content.ContentValues
import android.content.Context
import android.util.Log
import app.command.MessageCommands
import app.dao.MailDao
import app.mail.util.MailUtils
import app.ui.Logger2
import javax.mail.AuthenticationFailedException
import mail.message.MessageIdentity
import mail.message.NotificationType
import mail.sync3.SyncManager
import mail.util.MailUtils as MailNetUtils
import net.daum.android.mail.legacy.model.Account

class PushManager(val context: Context, val syncer: SyncManager?) {
    /**
     * Subject substrings that suppress a push; an empty list turns keyword filtering off.
     */
    var keywords: List<String> = emptyList()

    fun handlePush(
        context: Context,
        account: Account,
        pushMessages: List<MessageIdentity>,
    ) {
        Logger2.logMessages(TAG, "", pushMessages)
        // Folder resolution must come first, because the folder filter, isAllowedPushFolder and
        // the later groupBy all read message.folder.
        val availableMessages = pushMessages
            .map {
                val folder = when {
                    // An empty folderId gives null, so the message is removed by the folder !=
                    // null filter.
                    it.folderId.isEmpty() -> null
                    else -> {
                        var folder = it.findFolder()
                        if (folder == null) {
                            // On a lookup miss while online, the whole account is re-synced and
                            // the lookup retried once; this repeats for every message whose folder
                            // is missing. A failing re-sync is logged and the retry still runs.
                            if (MailNetUtils.isNetworkAvailable(MailUtils.getApplicationInstance().applicationContext)) {
                                if (syncer != null) {
                                    try {
                                        syncer.onAccountChanged(account)
                                    } catch (e: Throwable) {
                                        Logger2.error("extension", "tryIgnore", e)
                                    }
                                }
                                folder = it.findFolder()
                            }
                        }
                        if (folder == null) {
                            val subject = Logger2.maskString(it.subject)
                            Logger2.printLog(Log.VERBOSE, TAG, "[PUSH] ignored by folder is empty (${it.folderId} $subject")
                        }
                        folder
                    }
                }
                // apply mutates and returns the same object, so the caller's MessageIdentity
                // instances also get their folder set.
                it.apply { this.folder = folder }
            }
            .filter { it.folder != null }
            .also {
                it.forEach { messageIdentity ->
                    Logger2.printLog(Log.DEBUG, TAG, "[PUSH] notified type ${messageIdentity.flags} subject:${Logger2.maskString(messageIdentity.subject)}")
                }
            }
            .filter { it.flags != -1 }
            .filter {
                // 키워드 필터
                val include = when {
                    // include means "drop": the filter keeps !include. For example, with keywords
                    // ["ad"] a subject "ad offer" matches, is stored as -1 and is removed.
                    keywords.isEmpty() -> false
                    else -> {
                        val matchKeyword = keywords.firstOrNull { keyword -> it.subject.contains(keyword) }
                        if (matchKeyword != null) {
                            val subject = Logger2.maskString(it.subject)
                            Logger2.printLog(Log.INFO, TAG, "[PUSH] ignored by keyword($matchKeyword) subject:$subject")
                            // 필터된것 처리되었다고 push 제거
                            it.updateNotiState(-1)
                            true
                        } else {
                            false
                        }
                    }
                }
                !include
            }.filter { message ->
                //푸시 등록된 폴더인지
                val isAllowed = account.settings.isAllowedPushFolder(message.folder)
                // A message in a folder not allowed for push is persisted as -1 as well as being
                // filtered out.
                if (!isAllowed) {
                    Logger2.printLog(Log.INFO, TAG, "[PUSH] ignored by not allowed folder ${message.folder?.displayName}  ${Logger2.maskString(message.subject)}")
                    message.updateNotiState(-1)
                }
                isAllowed
            }
            .also {
                it.forEach { messageIdentity ->
                    Logger2.printLog(Log.DEBUG, TAG, "[push] available push $messageIdentity")
                }
            }

        // Only flags-0 messages are grouped, and only their folder ids are used as keys, so each
        // folder syncs once however many new messages it holds.
        availableMessages.filter { it.flags == 0 }.filter { it.folder != null }.groupBy { it.folder!!.id }.also {
            // 폴더동기화
            it.keys.toList().forEach { messageIdentity ->
                try {
                    Logger2.printLog(Log.INFO, TAG, "[PUSH] serverFolderSync $messageIdentity")
                    //폴더 동기화시작 UI 노티
                    if (MailNetUtils.isNetworkAvailable(MailUtils.getApplicationInstance().applicationContext)) {
                        // The folder is reloaded from the DAO for both the sync of range 0 to 20
                        // and the status notice. If that second lookup returns null, the !!
                        // throws, and the Throwable catch below logs it.
                        syncer?.syncRange(0, 20, MailDao.folderDao.getFolder(context, messageIdentity))
                        MessageCommands.notifyFolderStatus(account.id, MailDao.folderDao.getFolder(context, messageIdentity)!!)
                    }
                } catch (e: AuthenticationFailedException) {
                    // AuthenticationFailedException is rethrown. This stops the remaining folder syncs and skips
                    // notification.
                    throw e
                } catch (e: Throwable) {
                    // Any non-authentication failure affects only this folder; the loop continues
                    // with the next one.
                    Logger2.error(TAG, "ignore", e)
                }
            }
        }

        // The full filtered list is passed on, including messages whose flags are not 0;
        // notifyNewMail counts only flags-0 entries.
        notifyNewMail(NotificationType.NEW_MAIL_DAUM, account, availableMessages)
    }

    fun notifyNewMail(
        type: NotificationType,
        account: Account,
        messages: List<MessageIdentity>,
    ) {
        // An empty list returns at once. A non-empty list with no flags-0 message shows nothing
        // either, while a list with at least one flags-0 message is handed to showPushNotification
        // in full.
        if (messages.isEmpty()) return

        val count = messages.count { it.flags == 0 }
        val nothingToNotify = count <= 0
        if (!nothingToNotify) {
            PushNotifier.showPushNotification(type, account, messages)
            // UI 노티처리된 PUSH 메시지 처리
            messages.filter { it.flags == 0 }.forEach { pushMsg ->
                val subject = Logger2.maskString(pushMsg.subject)
                Logger2.printLog(Log.INFO, TAG, "[push] $type message notify subject:$subject")
                // Each flags-0 message is marked 1, in memory and in the table, only after the
                // notification has been shown.
                pushMsg.updateNotiState(1)
            }
        }
    }

    /**
     * Sets flags in memory and writes the same value to the noti column of PUSH_MESSAGE, with the
     * row matched by this message's type and accountId. Being declared inside PushManager gives it
     * the manager's context for the database.
     */
    fun MessageIdentity.updateNotiState(k: Int) {
        flags = k
        val pushMessageDao = MailDao.instance
        val database = pushMessageDao.getWritableDatabase(this@PushManager.context)
        val values = ContentValues().apply { put("noti", k) }
        pushMessageDao.update(
            database,
            "PUSH_MESSAGE",
            values,
            "type=? and _id=?",
            arrayOf(type, "$accountId")
        )
    }

    companion object {
        private const val TAG = "PushManager"
    }
}
