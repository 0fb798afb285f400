package app.account.actions

/**
 * Lets a Kotlin function serve as a io.reactivex.functions.Consumer consumer.
 */
class ConsumerCallback(val type: Int, val callback: (T:Any?) -> Unit) : io.reactivex.functions.Consumer<Any?> {
    override fun accept(value: Any?) {
        // every variant forwards the received value to the wrapped function
        callback(value)
    }
}
