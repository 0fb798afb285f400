/*
 * Mail error carrying a SenderItem and keeping MailException's default message.
 */
package app.write.error

import mail.attachment.SenderItem

class SenderException(val item: SenderItem) : MailException() {}
