package app.write.error

/**
 * An attachment of 4 GB or more, which even a big attachment can't carry.
 */
class ExceedBigSizeError : MailException() {}
