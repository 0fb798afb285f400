package attachment.picker

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import attachment2.Attachment
import net.daum.android.mail.MailApplication

class AttachmentViewModel : AndroidViewModel(MailApplication.getInstance()) {
    val appContext: Context
        get() {
            return getApplication<Application>().applicationContext
        }

    /**
     * The same instance is shared with the adapter and view holders, and AttachmentLoader clears
     * and refills it.
     */
    val attachments = ArrayList<Attachment>()
}
