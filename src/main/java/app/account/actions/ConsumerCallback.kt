package app.account.actions

/**
 * Lets a Kotlin function serve as a yc.d_2 consumer.
 */
class ConsumerCallback(val type: Int, val callback: (T:Any?) -> Unit) : yc.d_2<Any?> {
    override fun accept(value: Any?) {
        // every variant forwards the received value to the wrapped function
        callback(value)
    }
}
