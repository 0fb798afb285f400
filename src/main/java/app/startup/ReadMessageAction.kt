/*
 * Shows the message actions for a found message after recording its account as the default display
 * account, with the UI call posted to the main thread after a short delay.
 */
package app.startup

import app.base.BaseAppCompatActivity
import app.dao.MailDao
import app.folder.AppExecutor
import app.folder.AppUtils
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.read.model.ReadMailItemInfo

class ReadMessageAction(val activity: BaseAppCompatActivity, val kind: Int) : (Account, SFolder, SMessage) -> Boolean {
    override fun invoke(account: Account, folder: SFolder, message: SMessage): Boolean {
        return checkMessage(account, message, folder)
    }

    fun checkMessage(account: Account, message: SMessage, folder: SFolder): Boolean {
        // Kind 0 uses the given folder after 100 ms. Other kinds prefer the message's own folder
        // and wait 200 ms.
        when (kind) {
            0 -> {
                AppStartHelper.keepDefaultAccount(account)
                AppExecutor.runMainDelayed(100L) { AppUtils.showMessageActionsForIds(activity, folder, message, arrayOf(ReadMailItemInfo(message))) }
                return true
            }

            else -> {
                AppStartHelper.keepDefaultAccount(account)
                val messageFolderId = message.folderId
                // A folderId of 0 counts as no folder and skips the lookup.
                val messageFolder = (if (messageFolderId == 0L) null else MailDao.DEFAULT_INSTANCE.getFolder(activity, messageFolderId))
                // Trash and spam folders are not used for reading; use the given folder instead
                val usableFolder = if (messageFolder == null || messageFolder is TrashFolder || messageFolder is SpamFolder) {
                    null
                } else {
                    messageFolder
                }
                // Example: a message stored in an inbox folder opens in that inbox; one whose
                // folderId is 0, or whose folder is trash or spam, opens in the folder passed in.
                val actualFolder = usableFolder ?: folder
                val infos = arrayOf(ReadMailItemInfo(message))
                AppExecutor.runMainDelayed(200L) { AppUtils.showMessageActionsForIds(activity, actualFolder, message, infos) }

                return true
            }
        }
    }
}
