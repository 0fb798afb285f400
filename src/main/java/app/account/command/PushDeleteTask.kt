/*
 * Deletes, on whichever thread runs it, the stored push messages of one type and daumId, and logs
 * how many rows were removed.
 */
package app.account.command

import android.content.Context
import app.ui.Logger2
import app.dao.MailDao
import net.daum.android.mail.MailApplication

class PushDeleteTask(application: MailApplication, private val type: String, private val daumId: String) :
    Runnable {
    private val context: Context = application
    /**
     * Long.MAX_VALUE makes the _id<=? bound match every row, so all rows of that type and daumId
     * are deleted.
     */
    private val maxId = Long.MAX_VALUE

    override fun run() {
        val where = "type=? and daumid=? and _id<=?"
        val args = arrayOf(type, daumId, maxId.toString())
        val pushDao = MailDao.DEFAULT_INSTANCE
        val database = pushDao.getWritableDatabase(context)
        val cnt = pushDao.delete(database, "PUSH_MESSAGE", where, args)
        Logger2.info(
            "PUSH_MESSAGE",
            "deletePush to maxId:" + maxId + " type:" + type + " delCount:" + cnt
        )
    }
}
