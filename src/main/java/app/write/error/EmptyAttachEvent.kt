package app.write.error

/**
 * An attachment that could not be added (the picker gave no item); code tells which step failed.
 */
class EmptyAttachEvent(message: String, val code: Int) : MailException(message) {}
