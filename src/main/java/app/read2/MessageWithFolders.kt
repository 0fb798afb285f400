/*
 * Pairs a message with a parent folder. The message's own folder is taken from the message, else
 * looked up by folderId, which may yield null.
 */
package app.read2

import app.dao.MailDao
import app.mail.util.MailUtils
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder

class MessageWithFolders(val message: SMessage, val parentFolder: SFolder) {

    val folder: SFolder?

    init {
        folder = message.folder ?: MailDao.DEFAULT_INSTANCE.getFolder(MailUtils.getApplicationInstance().applicationContext, message.folderId)
    }
}
