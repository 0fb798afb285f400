package app.mail.compose

import android.content.Context
import app.dao.MailDao
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import app.attachment.Attachment
import app.mail.display.FeatureFlags
import mail.sync3.SyncManager

class AttachmentHandler(val context: Context, val account: Account) {

    /**
     * The sync manager is created only when sender is first read, so a handler that never attaches
     * anything never builds one.
     */
    val senderLazy = lazy<SyncManager> { FeatureFlags.createSyncManager(context, account, null) }
    val sender: SyncManager by senderLazy

    var sending: Boolean = false

    fun attachItemsToMessage(context: Context, message: SMessage?, attachItems: List<Attachment>) {
        // A null message or an empty item list returns before any folder lookup or body fetch.
        if (message == null) return
        if (attachItems.isEmpty()) return
        val folder = MailDao.FOURTH_INSTANCE.getFolder(context, message.folderId)
        sender.fetchMessageBody(context, folder, message, attachItems)
    }

    companion object {
        /**
         * Runs [hook] with a handler for the account's attachments and closes the handler's sync
         * manager afterwards (only if the hook built one), whether or not the hook throws.
         */
        @JvmStatic
        fun useAttachmentHandler(context: Context, account: Account, hook: (AttachmentHandler) -> Unit) {
            val handler = AttachmentHandler(context, account)
            try {
                hook(handler)
            } finally {
                if (handler.senderLazy.isInitialized()) {
                    handler.sender.close()
                }
            }
        }
    }
}
