package app.mail.loader

import yc.d_2

/**
 * Adapts a Kotlin lambda to d_2, so each accepted value goes straight to action.
 */
class ActionConsumer(val type: Int, val action: (Any?) -> Unit): d_2<Any?> {
    override fun accept(t: Any?) = action(t)
}
