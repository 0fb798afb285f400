package app.eml

import io.reactivex.SingleEmitter

/**
 * Forwards a value to the receiver's onSuccess in mode 0, otherwise a throwable to its onError.
 */
class ResultForwarder<T : Any>(
        private val receiver: SingleEmitter<T>,
        val mode: Int
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(x: Any?) {
        when (mode) {
            0 -> receiver.onSuccess(x as T)
            else -> receiver.onError(x as Throwable)
        }
    }
}
