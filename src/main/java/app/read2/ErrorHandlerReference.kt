package app.read2

import timeout.a_2

/**
 * Adapts the receiver's onError to a plain (Throwable) -> Unit function.
 */
class ErrorHandlerReference(private val receiver: a_2) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        receiver.onError(error)
    }
}
