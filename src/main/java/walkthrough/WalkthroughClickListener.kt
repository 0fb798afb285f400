/*
 * Click listener that finishes the walkthrough: every action value, zero included, calls
 * completeWalkthrough on the fragment.
 */
package walkthrough

import android.view.View
import net.daum.android.mail.walkthrough.WalkthroughFragment

class WalkthroughClickListener(val fragment: WalkthroughFragment, val action: Int) :
	View.OnClickListener {
	override fun onClick(view: View) {
		when (action) {
			0 -> fragment.completeWalkthrough()
			else -> fragment.completeWalkthrough()
		}
	}
}
