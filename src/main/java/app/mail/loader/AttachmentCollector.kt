/*
 * Reads a message's attachments from MessageDao as soon as it is built. It keeps two lists: every
 * attachment, and only those not marked inline. The busy flag is true while the read runs.
 */
package app.mail.loader

import android.content.Context
import app.attachment.Attachment
import app.dao.MessageDao
import mail.read.ReadViewModel
import java.util.concurrent.atomic.AtomicBoolean

class AttachmentCollector(val context: Context, val viewModel: ReadViewModel) {
    val busy: AtomicBoolean = AtomicBoolean(false)
    val attachments: ArrayList<Attachment> = ArrayList()
    val visibleAttachments: ArrayList<Attachment> = ArrayList()

    init {
        loadAttachments()
    }

    fun loadAttachments() {
        val list: ArrayList<Attachment>
        busy.set(true)
        list = MessageDao.instance.getAttachments(context, viewModel.message)
        attachments.addAll(list)
        // Inline attachments are kept in attachments but left out of visibleAttachments.
        list.filter { !it.isInline }
            .let { visibleAttachments.addAll(it) }
        busy.set(false)
    }
}
