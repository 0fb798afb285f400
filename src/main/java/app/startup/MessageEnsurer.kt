/*
 * Finds a message in a given account and folder, first by messageId and then by mailId, and passes
 * a found message to a ReadMessageAction. It has the (Account, SFolder) -> Boolean shape that
 * findFolderAndRun accepts as its action.
 */
package app.startup

import android.content.Context
import app.dao.MessageDao
import app.ui.Logger2
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder

class MessageEnsurer(val context: Context, val messageId: String?, val mailId: String?, val onMessage: ReadMessageAction, val folderId: String?, val folderName: String?) : (Account, SFolder) -> Boolean {
    override fun invoke(account: Account, folder: SFolder): Boolean {
        // A null messageId is looked up as an empty string.
        var mail: SMessage? = MessageDao.instance.findByFolderMailId(account.getId(), folder.getId(), context, messageId ?: "")
        Logger2.debug("AppStartModule", "ensure message11 folderId=" + folderId + " folderName=" + folderName + " messageId=" + messageId + " mailId=" + mailId + " account=" + account.getId() + " folder=" + folder.getId() + " message=" + mail)
        if (mail == null) {
            // Fall back to the mail id when the message id finds nothing
            mail = MessageDao.instance.findByFolderMailId(account.getId(), folder.getId(), context, mailId ?: "")
            Logger2.debug("AppStartModule", "ensure message22 folderId=" + folderId + " folderName=" + folderName + " messageId=" + messageId + " mailId=" + mailId + " account=" + account.getDisplayName() + " folder=" + folder.getDisplayName() + " message=" + mail)
        }
        if (mail != null) {
            // Returns the action's result; false when neither id finds a message.
            return onMessage(account, folder, mail)
        } else {
            return false
        }
    }
}
