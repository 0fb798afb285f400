/*
 * Turns a no-argument block into a one-argument callback. Kind 2 casts the receiver to Boolean and
 * any other kind casts it to Function0, so a mismatched receiver throws before the block runs.
 * Both kinds ignore the receiver and return Unit.
 */
package app.dispatch2

import kotlin.jvm.internal.Lambda

class CallbackLambda(
    val kind: Int,
    val block: Function0<*>,
) : Lambda<Any?>(1), Function1<Any, Any?> {
    override fun invoke(receiver: Any): Any? = when (kind) {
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
