/*
 * Adapts a Kotlin lambda to an RxJava Consumer so it can be passed where a Consumer is expected.
 * Every kind, including any not listed, forwards the received value unchanged to callback, so kind
 * changes nothing about behavior.
 */
package app.write.callbacks

import io.reactivex.functions.Consumer

/**
 * Kind only labels the instance; callback receives each value, null included.
 */
class FunctionConsumer(
    val kind: Int,
    val callback: (Any?) -> Unit,
) : Consumer<Any?> {

    /**
     * RxJava calls accept once per emitted item; an exception thrown by callback propagates out of
     * accept.
     */
    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                callback(value)
            }
            1 -> {
                callback(value)
            }
            2 -> {
                callback(value)
            }
            3 -> {
                callback(value)
            }
            4 -> {
                callback(value)
            }
            5 -> {
                callback(value)
            }
            6 -> callback(value)
            7 -> callback(value)
            8 -> callback(value)
            9 -> callback(value)
            10 -> callback(value)
            11 -> callback(value)
            12 -> {
                callback(value)
            }
            13 -> {
                callback(value)
            }
            14 -> callback(value)
            15 -> callback(value)
            16 -> callback(value)
            17 -> callback(value)
            18 -> callback(value)
            19 -> callback(value)
            20 -> callback(value)
            21 -> callback(value)
            22 -> callback(value)
            23 -> callback(value)
            24 -> callback(value)
            else -> callback(value)
        }
    }
}
