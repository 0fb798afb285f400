/*
 * Sealed base of mail write errors; it passes the message and a null cause to WriteException.
 */
package app.write.error

sealed class MailException(message: String = "") : WriteException(message, null)
