/*
 * Unchecked exception; the no-argument and message-only constructors give no cause, and the
 * no-argument one gives an empty message.
 */
package app.error

class MessageException : RuntimeException {
    constructor() : this("")
    constructor(msg: String) : super(msg, null)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
