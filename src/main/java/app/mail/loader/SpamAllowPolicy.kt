/*
 * Decides whether a message's web view may show images. It weighs a temporary allowance, a stored
 * allowance for the sender, the global display-image setting and whether the message sits in a
 * spam folder. decide() checks these in priority order. The message is read through provider on
 * every call, so it always follows the view model's current message.
 */
package app.mail.loader

import android.content.Context
import app.dao.MailDao
import app.ui.MailStringUtils
import app.update.EnvManager
import mail.read.ReadViewModel
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder

class SpamAllowPolicy(
    val context: Context,
    viewModel: ReadViewModel,
    val parentFolder: SFolder,
) {
    val provider: () -> SMessage = { viewModel.message }
    var temporaryAllowed = false

    fun decide(): WebViewImageState {
        when {
            // Example: temporaryAllowed is true, the sender is not allowed, display-image is on,
            // and the folder is spam, which gives ALLOW_TEMPORARY. With display-image on outside
            // spam, ALLOW is returned and neither allowance is consulted.
            temporaryAllowed &&
                    !isAllowThisEmail() &&
                    (!EnvManager.getInstance().isDisplayImage() || isSpamFolder()) -> {
                return WebViewImageState.ALLOW_TEMPORARY
            }
        }

        return when {
            isAllowThisEmail() &&
                    (!EnvManager.getInstance().isDisplayImage() || isSpamFolder()) -> {
                WebViewImageState.ALLOW_THIS_EMAIL
            }

            EnvManager.getInstance().isDisplayImage() && !isSpamFolder() -> {
                WebViewImageState.ALLOW
            }

            else -> {
                WebViewImageState.DISALLOW
            }
        }
    }

    fun isSpamFolder(): Boolean {
        if (parentFolder is SpamFolder) return true
        // The folder passed in is checked first, then the message's own folder. Only when that
        // folder is null is it looked up by folderId through the DAO.
        val folder: SFolder? = provider().folder
        return if (folder != null) {
            folder is SpamFolder
        } else {
            val storedFolder: SFolder? =
                MailDao.folderDao.getFolder(context, provider().folderId)
            storedFolder is SpamFolder
        }
    }

    fun isAllowThisEmail(): Boolean {
        val res: Boolean
        val msg: SMessage = provider()
        val dao = MailDao.instance
        val accountId = msg.accountId
        // The check uses only the first address in the From field, within the message's account.
        res = dao.hasAllowedImage(
            context,
            MailStringUtils.getFirstAddress(msg.from),
            accountId,
        )
        return res
    }
}
