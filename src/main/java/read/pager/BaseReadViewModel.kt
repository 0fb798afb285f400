/*
 * Defines the shared base for read-screen view models. Subclasses supply the mail id, readiness,
 * message lookup and removal, item list and event posting. The base adds the application context,
 * a loading flag and job keys.
 */
package read.pager

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import app.folder.EventType
import mailutil.getServerMessageId
import net.daum.android.mail.MailApplication
import mail.read.ReadViewModel
import app.read2.ReadEvent

abstract class BaseReadViewModel : AndroidViewModel(MailApplication.getInstance()) {
    abstract fun getMailId2(): String
    abstract fun isReady(): Boolean
    abstract fun hasMessage(mailId: String): Boolean
    abstract fun removeMessage(mailId: String)
    abstract fun getItems(): List<*>
    abstract fun postEvent(event: ReadEvent)

    private val key: String = ""
    var loading = false

    val appContext: Context
        get() = (getApplication<Application>() as MailApplication).applicationContext

    open fun getKey(): String {
        return key
    }

    /**
     * Joins the event type's name and an underscore with the message's server id when this is a
     * ReadViewModel, and with "eml" for any other subclass.
     */
    fun jobKey(jobId: EventType): String {
        return "${jobId.name}_${
            if (this is ReadViewModel) {
                getServerMessageId(message)
            } else "eml"
        }"
    }
}
