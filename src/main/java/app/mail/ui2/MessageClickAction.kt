/*
 * Invoking it runs the stored callback with the stored message; every kind value, 0, 1 or any
 * other, leads to the same call.
 */
package app.mail.ui2

import net.daum.android.mail.legacy.model.SMessage

class MessageClickAction(
    private val callback: (SMessage) -> Unit,
    private val message: SMessage,
    private val kind: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> callback(message)
            1 -> callback(message)
            else -> callback(message)
        }
    }
}
