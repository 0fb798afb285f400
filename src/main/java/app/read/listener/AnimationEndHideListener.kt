/*
 * Hides a view once an animation ends, where the constructor's type picks which target and cast: 0
 * hides the read header's more layer, 1 and 2 hide the target itself, and any other value hides
 * the cc/bcc view's cc menu.
 */
package app.read.listener

import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import app.ui.EmptyAnimationListener
import net.daum.android.mail.read.view.ReadHeaderView
import net.daum.android.mail.write.view.WriteToCcBccView

/**
 * The target must be of the class that the type's branch casts to, or onAnimationEnd throws
 * ClassCastException.
 */
class AnimationEndHideListener(private val target: Any, private val type: Int) : EmptyAnimationListener() {
    override fun onAnimationEnd(animation: Animation) {
        when (type) {
            0 -> (target as ReadHeaderView).moreLayer.visibility = View.GONE
            1 -> (target as View).visibility = View.GONE
            2 -> (target as LinearLayout).visibility = View.GONE
            else -> (target as WriteToCcBccView).ccMenuLayout.visibility = View.GONE
        }
    }
}
