package app.write.error

/**
 * An attachment whose size is zero or less.
 */
class EmptyFileError : MailException() {}
