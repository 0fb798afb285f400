package app.mail.loader

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin lambda to Consumer, so each accepted value goes straight to action.
 */
class ActionConsumer(val type: Int, val action: (Any?) -> Any?): Consumer<Any?> {
    override fun accept(t: Any?) {
        action(t)
    }
}
