/*
 * Holds the identifying fields of one mail message and resolves related data on demand. It gives a
 * display subject produced by MailTextUtils.collapseReplyPrefix, and looks up the folder by
 * account and folder id, caching the result in folder. It also builds a log string with subject,
 * ids and address masked.
 */
package mail.message

import app.dao.MailDao
import app.folder.DateFormats
import app.folder.MailTextUtils
import app.mail.util.MailUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.view.animation.maskEmail
import app.view.animation.maskString
import net.daum.android.mail.legacy.model.folder.base.SFolder
import app.ui.LogHelper

data class MessageIdentity(
    val accountId: Long,
    val type: String,
    val daumId: String,
    val folderId: String,
    val tag: String,
    val mailId: String,
    val subject: String,
    val messageDate: Long,
    val address: String,
    val label: String,
    var flags: Int
) {
    var folder: SFolder? = null

    fun decodeSubject(): String {
        // Any throwable during collapsing falls back to the raw subject. NotModifiedException is
        // logged as a plain message, and every other throwable is logged as an error.
        val decoded = try {
            MailTextUtils.collapseReplyPrefix(subject)
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
        return decoded ?: subject
    }

    fun findFolder(): SFolder? {
        // Returns null when no account matches daumId. A missing folder also returns null and
        // leaves any folder cached earlier unchanged.
        val account =
            MailUtils.getAccountManager().getAccountByUserid(2, daumId) ?: return null
        val folder = MailDao.FOURTH_INSTANCE
            .getFolderByFolderId(MailUtils.getApplicationInstance(), folderId, account.id)
        if (folder != null) {
            this.folder = folder
            return folder
        }

        return null
    }

    override fun toString(): String {
        return "subject=${subject.maskString()}, mailId=${mailId.maskString()}, folderId=$folderId, address=${address.maskEmail()}, type=$type, daumId=${daumId.maskString()}, messageDate=${DateFormats.formatDateTime(messageDate)}"
    }
}
