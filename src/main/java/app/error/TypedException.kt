/*
 * Unchecked exception that carries the RecipientType along with its message.
 */
package app.error

import app.write.address.RecipientType

class TypedException : RuntimeException {
    val type: RecipientType

    constructor(message: String, type: RecipientType) : super(message) {
        this.type = type
    }
}
