package app.dispatch2

import geometry.TrackedId
import kotlin.jvm.internal.Lambda
import lazylayout.KeyedItemSource

/**
 * The kinds of CallbackLambda that nothing in the program creates and that only reach decompiled
 * Compose lazy-layout internals (key index lookup, tracked item ids), kept unchanged under the same
 * constructor shape. Kind 1 is the last branch.
 */
class CallbackLambdaInternals(
    val kind: Int,
    val block: Function0<*>,
) : Lambda<Any?>(1), Function1<Any, Any?> {
    override fun invoke(receiver: Any): Any? = when (kind) {
        0 -> (block() as KeyedItemSource).let { holder ->
            val size = holder.itemCount()

            // Stays -1 when no key equals receiver; otherwise the first match wins.
            var index = -1

            for (i in 0 until size) {
                if (holder.keyAt(i) == receiver) {
                    index = i
                    break
                }
            }

            index
        }
        // Receiver is cast only to check its type. The block's result is dropped and Unit is
        // returned.
        // kind 1
        else -> {
            val item = receiver as TrackedId
            block()
            Unit
        }
    }
}
