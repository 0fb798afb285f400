/*
 * A do-nothing callback; INSTANCE lets callers share one object.
 */
package login2

class EmptyCallback : () -> Unit {

    override fun invoke() {}

    companion object {
        @JvmField
        val INSTANCE = EmptyCallback()
    }
}
