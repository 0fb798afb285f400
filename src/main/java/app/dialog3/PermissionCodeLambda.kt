/*
 * Turns a permission outcome into a PermissionRequester action. Kind 0 receives a Boolean: it
 * starts on true and fails with 3 on false. Other kinds receive a ResultCode.
 */
package app.dialog3

import app.download.PermissionRequester
import app.folder.ResultCode

class PermissionCodeLambda(
    @JvmField val target: PermissionRequester,
    @JvmField val kind: Int
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                val bool = result as Boolean
                if (bool) {
                    target.start()
                } else {
                    target.onFailed(3)
                }
            }

            else -> {
                val code = result as ResultCode
                // Ordinal 0 starts, ordinals 1 and 2 fail with that same number, and any higher
                // ordinal does nothing.
                val ordinal = code.ordinal
                if (ordinal == 0) {
                    target.start()
                } else if (ordinal == 1) {
                    target.onFailed(1)
                } else if (ordinal == 2) {
                    target.onFailed(2)
                }
            }
        }
    }
}
