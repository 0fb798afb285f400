package app.write.error

/** Base of the errors met while composing a mail (attachments, sender, type guessing). */
open class WriteException(message: String?, cause: Throwable?) : RuntimeException(message, cause)
