package app.dispatch2

import geometry.TrackedId
import kotlin.jvm.internal.Lambda
import lazylayout.KeyedItemSource

/**
 * One-argument callbacks chosen by kind.
 */
class CallbackLambda(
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
        1 -> {
            val item = receiver as TrackedId
            block()
            Unit
        }
        2 -> {
            val item = receiver as Boolean
            block()
            Unit
        }
        else -> {
            val item = receiver as Function0<*>
            block()
            Unit
        }
    }
}
