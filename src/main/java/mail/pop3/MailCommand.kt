package mail.pop3

import app.dao.MailDao
import app.ui.Provider
import javax.mail.Folder
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * The "update folder" step of a POP3 account change (the older POP3 syncFolder's branch for an
 * existing inbox): the stored inbox takes the server inbox's message count. Runs as the
 * manager's write-locked work (setListener).
 */
class MailCommand(private val manager: POP3SyncManager, private val folder: SFolder) : Provider {
    override fun get(): Any? {
        val inbox = manager.connection.acquire().inbox!!
        inbox.open(Folder.READ_ONLY)
        try {
            folder.totalCount = inbox.messageCount
        } finally {
            inbox.close(false)
        }
        val dao = MailDao.FOURTH_INSTANCE
        dao.updateFolderCounts(dao.getWritableDatabase(manager.context), folder)
        return null
    }
}
