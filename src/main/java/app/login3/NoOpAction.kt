/*
 * A shared do-nothing action for places that require a callback.
 */
package app.login3


class NoOpAction : Function0<Unit> {
    override fun invoke() {}
    companion object {
        val NO_OP : NoOpAction = NoOpAction()
    }
}
