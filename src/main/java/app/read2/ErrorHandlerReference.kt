/*
 * Function adapter that forwards each throwable it receives to the emitter's onError.
 */
package app.read2

import io.reactivex.SingleEmitter

class ErrorHandlerReference(private val receiver: SingleEmitter<*>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        receiver.onError(error)
    }
}
