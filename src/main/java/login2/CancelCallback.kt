/*
 * Reports a cancelled login by running the completion action and then sending onError with code
 * -10008 and "library canceled" to the wrapper. Mode 0 does this silently; other modes log first.
 */
package login2

import app.ui.Logger2
import login.callback.DaumLoginCallbackWrapper

class CancelCallback (
    private val action: () -> Unit,
    private val callback: DaumLoginCallbackWrapper,
    private val mode: Int
) : () -> Unit {

    fun runCancel() {
        when (mode) {
            0 -> {
                action()
                callback.onError(-10008, "library canceled", "")
            }
            else -> {
                Logger2.debug("LoginHelper", "[mobile Login] cancel startLoginWithId")
                action()
                callback.onError(-10008, "library canceled", "")
            }
        }
    }

    override fun invoke() {
        runCancel()
    }
}
