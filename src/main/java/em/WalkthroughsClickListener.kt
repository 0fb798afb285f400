package em

import android.view.View
import net.daum.android.mail.walkthroughs.WalkthroughsActivity

/**
 * Start (kind 0) and close (kind 1) buttons of the walkthroughs: both end the walkthrough the same
 * way, as back does.
 */
class WalkthroughsClickListener(private val activity: WalkthroughsActivity, private val kind: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> WalkthroughsActivity.startOrFinish(activity, activity.intent)
            else -> WalkthroughsActivity.startOrFinish(activity, activity.intent)
        }
    }
}
