package attachment.picker

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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

    /**
     * Loads attachments through AttachmentLoader (off the main thread) in this view model's scope; the list is refilled
     * and onLoaded runs on the main thread.
     */
    fun loadAttachments(onLoaded: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            AttachmentLoader(this@AttachmentViewModel, onLoaded).load()
        }
    }
}
