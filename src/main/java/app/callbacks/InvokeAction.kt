package app.callbacks

/**
 * Runs the next start step when the Rx chain it is attached to ends; every kind does the same.
 */
class InvokeAction(val kind: Int, private val action: () -> Unit) : io.reactivex.functions.Action {
    override fun run() {
        action()
    }
}
