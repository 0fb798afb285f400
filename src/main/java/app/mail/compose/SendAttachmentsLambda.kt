/*
 * A callback for AttachmentHandler.useAttachmentHandler. It always passes the given message and
 * attachments to attachItemsToMessage. When notZero is not 0 and a message exists, it also looks
 * up the message's folder and calls the handler's sender.deleteMessage.
 */
package app.mail.compose

import android.content.Context
import app.attachment.Attachment
import app.dao.MailDao
import net.daum.android.mail.legacy.model.SMessage

class SendAttachmentsLambda(
    private val context: Context,
    private val smessage: SMessage?,
    private val attachments: List<Attachment>,
    private val notZero: Int
) : Function1<AttachmentHandler, Unit> {

    private fun applyToSession(attachmentHandler: AttachmentHandler) {
        // MimeBodyUseCase passes 1 for the source message from getAttachMessage and 0 for messages
        // attached as forwards.
        if (notZero == 0) {
            attachmentHandler.attachItemsToMessage(context, smessage, attachments)
        } else {
            attachmentHandler.attachItemsToMessage(context, smessage, attachments)
            if (smessage != null) {
                val mailDao = MailDao.instance
                val folder = mailDao.getFolder(context, smessage.folderId)
                val attachmentSender = attachmentHandler.sender
                // SyncManager.deleteMessage is the step that downloads all inline images of the
                // message (CinnamonSyncManager/ImapSyncManager log it as such).
                attachmentSender.deleteMessage(context, folder, smessage)
            }
        }
    }

    override fun invoke(handler: AttachmentHandler) {
        applyToSession(handler)
    }
}
