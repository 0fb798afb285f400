/*
 * Holds a target and an argument, and passes the argument to the target's accept when invoked.
 * Every mode value makes the same call.
 */
package app.view.animation

import reactive.AddressDataSource

internal class DeferredCall(
    val target: AddressDataSource,
    private val argument: Any?,
    private val mode: Int
) :
    Function0<Unit> {
    override operator fun invoke() {
        when (mode) {
            0 -> target.accept(argument)
            1 -> target.accept(argument)
            else -> target.accept(argument)
        }
    }
}
