package app.misc

import kotlin.jvm.internal.FunctionReferenceImpl
import net.daum.android.mail.StartActivity

/** Bound reference to [StartActivity]'s navigate(). */
class NavigateReference(activity: StartActivity, private val kind: Int) :
    FunctionReferenceImpl(0, activity, StartActivity::class.java, "navigate", "navigate()V", 0), Function0<Unit> {

    override fun invoke() {
        // Every kind makes the same callNavigate call on the bound activity.
        when (kind) {
            0 -> StartActivity.callNavigate(receiver as StartActivity)
            else -> StartActivity.callNavigate(receiver as StartActivity)
        }
    }
}
