/*
 * Wraps a StartActivity as a no-argument function that calls StartActivity.callNavigate on it;
 * both kind values make that same call.
 */
package app.misc

import net.daum.android.mail.StartActivity

/** Bound reference to [StartActivity]'s navigate(). */
class NavigateReference(private val receiver: StartActivity, private val kind: Int) : Function0<Unit> {

    override fun invoke() {
        when (kind) {
            0 -> StartActivity.callNavigate(receiver)
            else -> StartActivity.callNavigate(receiver)
        }
    }
}
