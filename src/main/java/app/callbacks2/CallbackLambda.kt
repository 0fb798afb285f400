package app.callbacks2

import kotlin.jvm.internal.Lambda

// One class serves three callbacks of the same node; kind picks which one runs.
class CallbackLambda(val node: x.n0_2, val kind: Int) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * position is never read. Kind 0 runs x, kind 1 runs w, and kind 2 runs s only while q holds.
     */
    fun handle(position: Long) {
        when (kind) {
            0 -> node.x?.invoke()
            1 -> node.w?.invoke()
            else -> if (node.q) {
                node.s.invoke()
            }
        }
    }

    override fun invoke(input: Any?): Any? {
        handle((input as z0.c_2).a)
        return Unit
    }
}
