/*
 * Adapts a Kotlin Function1 to an RxJava Consumer, so that result handlers can be handed to
 * doOnSuccess, doOnError or MailUtils.subscribeSingle. Every mode value, including those above 28,
 * forwards the received value unchanged, so mode only labels the instance and never alters the
 * behaviour.
 */
package app.dialog2

import io.reactivex.functions.Consumer

class Function1Consumer(private val mode: Int, callback: Function1<*, Unit>) : Consumer<Any?> {
    // Callbacks come typed for the value they handle (a Throwable, a result ...); the stream hands
    // that value over as Any?.
    @Suppress("UNCHECKED_CAST")
    private val callback = callback as Function1<Any?, Unit>

    /**
     * The stream's values must match the parameter type of the wrapped callback; because the cast
     * is unchecked, a mismatch only appears as a ClassCastException once the callback uses the
     * value.
     */
    override fun accept(o: Any?) {
        when (mode) {
            0 -> callback.invoke(o)
            1 -> callback.invoke(o)
            2 -> callback.invoke(o)
            3 -> callback.invoke(o)
            4 -> callback.invoke(o)
            5 -> callback.invoke(o)
            6 -> callback.invoke(o)
            7 -> callback.invoke(o)
            8 -> callback.invoke(o)
            9 -> callback.invoke(o)
            10 -> callback.invoke(o)
            11 -> callback.invoke(o)
            12 -> callback.invoke(o)
            13 -> callback.invoke(o)
            14 -> callback.invoke(o)
            15 -> callback.invoke(o)
            16 -> callback.invoke(o)
            17 -> callback.invoke(o)
            18 -> callback.invoke(o)
            19 -> callback.invoke(o)
            20 -> callback.invoke(o)
            21 -> callback.invoke(o)
            22 -> callback.invoke(o)
            23 -> callback.invoke(o)
            24 -> callback.invoke(o)
            25 -> callback.invoke(o)
            26 -> callback.invoke(o)
            27 -> callback.invoke(o)
            28 -> callback.invoke(o)
            else -> callback.invoke(o)
        }
    }
}
