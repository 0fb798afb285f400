/*
 * A shared callback that does nothing, for callers that need a non-null action.
 */
package app.webview4

class NoOpAction : () -> Unit {
    override fun invoke() {
    }

    companion object {
        val NOOP: NoOpAction = NoOpAction()
    }
}
