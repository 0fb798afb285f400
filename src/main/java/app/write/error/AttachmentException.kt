/*
 * Mail error for an attachment already added, naming the item in its message.
 */
package app.write.error

import net.daum.android.mail.write.model.AttachmentItem

class AttachmentException(val item: AttachmentItem) : MailException((item.name + " is added already")) {}
