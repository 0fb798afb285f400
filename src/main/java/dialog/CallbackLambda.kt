package dialog

import android.app.Dialog
import android.content.Intent

/**
 * arity 0 ignores the argument; other values cast it to a Dialog; both return Unit. Arity 1 adds support_navigation_bar
 * and returns the same Intent.
 */
class CallbackLambda(val arity: Int) : Function1<Any?, Any?> {
    override fun invoke(o: Any?): Any? = when (arity) {
        // The event is ignored whatever it is.
        0 -> Unit

        1 -> (o as Intent).apply { putExtra("support_navigation_bar", true) }
        else -> {
            (o as Dialog)
            Unit
        }
    }

    companion object {
        val IGNORE_EVENT = CallbackLambda(0)
        val NAVIGATION_BAR_EXTRA = CallbackLambda(1)
        val IGNORE_DIALOG = CallbackLambda(2)
    }
}
