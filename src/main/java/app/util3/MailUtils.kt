package app.util3

import account.AccountManager2
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import app.dao.MailDao
import app.folder2.SFolderFactory
import javax.mail.Address
import javax.mail.Message
import mail.sync.SyncHandlerHolder
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SHistory
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * Shared helpers around accounts, messages and folders, and the accessibility shortcuts the views
 * use.
 */
object MailUtils {

    @JvmStatic
    fun getAccountManager(): AccountManager2 = AccountManager2.instance

    @JvmStatic
    fun isTouchExplorationActive(context: Context?): Boolean = AccessibilityUtils.isTouchExplorationActive(context)

    @JvmStatic
    fun postAccessibilityRefresh(view: View) = AccessibilityUtils.postAccessibilityRefresh(view)

    @JvmStatic
    fun setAccessibilityDescription(view: View, description: String) = AccessibilityUtils.setAccessibilityDescription(view, description)

    /**
     * Turns the expand arrow by 180 degrees over 450 ms: from 0 to 180 when expanded, back from
     * 180 to 0 otherwise. The end angle is kept after the animation.
     */
    @JvmStatic
    fun animateIconRotationReverse(view: View, isExpanded: Boolean) {
        val set = AnimationSet(true)
        set.interpolator = DecelerateInterpolator()
        set.fillAfter = true
        set.isFillEnabled = true
        val rotate = RotateAnimation(
            if (isExpanded) 0.0f else 180.0f, if (isExpanded) 180.0f else 0.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotate.duration = 450L
        rotate.fillAfter = true
        set.addAnimation(rotate)
        view.startAnimation(set)
    }

    /**
     * Null when the message's account has been removed.
     */
    @JvmStatic
    fun getMessageAccount(message: SMessage): Account? = getAccountManager().getAccountById(message.accountId)

    @JvmStatic
    fun getMessageFolder(message: SMessage): SFolder? = message.getFolderIfEmptyUpdate()

    /**
     * Origin code "1" marks mail that the mail service itself sent (notices from the operator),
     * which gets no spam check and shows the sender's display name.
     */
    @JvmStatic
    fun isFromAutoOrigin(message: SMessage): Boolean = message.originCode == "1"

    /**
     * The message's id on the server: the mail id where the server gives one (Cinnamon accounts),
     * otherwise account, folder and uid together.
     */
    @JvmStatic
    fun getBodyCacheKey(message: SMessage): String {
        val mailId = message.mailId
        return if (!mailId.isNullOrEmpty()) {
            mailId
        } else {
            "${message.accountId}_${message.folderId}_${message.getUid()}"
        }
    }

    @JvmStatic
    fun isMicrosoftAccount(account: Account): Boolean = account.isOutlook

    /**
     * Takes count messages (unseen of them unread) out of folder's counts and stores them; negative
     * values add them. The counts never go below zero.
     */
    @JvmStatic
    fun decrementFolderCounts(db: SQLiteDatabase, folder: SFolder?, count: Int, unseen: Int) {
        if (folder == null) return
        folder.setTotalCount(maxOf(0, folder.getTotalCount() - count))
        folder.setUnreadCount(maxOf(0, folder.getUnreadCount() - unseen))
        MailDao.DEFAULT_INSTANCE.updateFolderCounts(db, folder)
    }

    /**
     * Stores the history entry, then asks for a history sync of its account so the change reaches
     * the server.
     */
    @JvmStatic
    fun saveHistory(history: SHistory, account: Account) {
        val db = MailDao.DEFAULT_INSTANCE.getWritableDatabase(MailApplication.getInstance())
        MailDao.DEFAULT_INSTANCE.insertHistory(db, history)
        SyncHandlerHolder.instance.requestHistorySync(account.id, null)
    }

    /**
     * Inserts a new folder of folderClass for the account; no name is set. The returned folder
     * carries its new row id.
     */
    @JvmStatic
    fun createFolder(db: SQLiteDatabase, accountId: Long, folderClass: Class<*>): SFolder {
        val folder = SFolderFactory.instantiate(folderClass)
        folder.setAccountId(accountId)
        val values = MailDao.folderToValues(folder)
        values.put("account_id", accountId)
        folder.setId(MailDao.DEFAULT_INSTANCE.insert(db, "FOLDER", values))
        return folder
    }

    /**
     * Builds the row for a message appended to a local (POP3) folder. Each header is read on its
     * own, so a header that fails leaves only that field unset. It always starts unread.
     */
    @JvmStatic
    fun buildMessageFromMime(folder: SFolder, uid: String, message: Message): SMessage {
        val msg = SMessage()
        msg.accountId = folder.getAccountId()
        msg.folderId = folder.getId()
        msg.pop3Uid = uid
        runCatching { msg.subject = message.subject }
        // Without a Date header both dates fall back to the current time.
        val sent = runCatching { message.sentDate?.time }.getOrNull() ?: System.currentTimeMillis()
        msg.sentDate = sent
        msg.setReceivedDate(sent)
        runCatching { msg.from = joinAddresses(message.from) }
        runCatching { msg.to = joinAddresses(message.getRecipients(Message.RecipientType.TO)) }
        runCatching { msg.cc = joinAddresses(message.getRecipients(Message.RecipientType.CC)) }
        runCatching { msg.bcc = joinAddresses(message.getRecipients(Message.RecipientType.BCC)) }
        runCatching { msg.replyTo = joinAddresses(message.replyTo) }
        msg.updateSeen(false)
        return msg
    }

    private fun joinAddresses(addresses: Array<Address>?): String? = addresses?.joinToString(",")

    /**
     * Cancels the new-mail notification of the account (posted under account id + 1000). A null
     * account does nothing; for the combined account the notification of every account goes.
     */
    @JvmStatic
    fun cancelNewMailNotification(account: Account?) {
        if (account == null) return
        if (account.isCombined) {
            for (acc in getAccountManager().accounts) {
                app.util.MailUtils.cancelNotification((acc.id + NOTI_ID_BASE_NEW_MAIL).toInt())
            }
        } else {
            app.util.MailUtils.cancelNotification((account.id + NOTI_ID_BASE_NEW_MAIL).toInt())
        }
    }

    /** The new-mail notification of an account is posted under its id plus this. */
    const val NOTI_ID_BASE_NEW_MAIL = 1000
}
