/*
 * Hides one layer of a ReadAttachmentView when an animation ends: action 0 hides hlistLayer, any
 * other value hides listLayer.
 */
package app.read.listener

import android.view.View
import android.view.animation.Animation
import app.ui.EmptyAnimationListener
import net.daum.android.mail.read.view.ReadAttachmentView

class AnimationEndListener(val view: ReadAttachmentView, val action: Int) : EmptyAnimationListener() {
    override fun onAnimationEnd(animation: Animation) {
        when (action) {
            0 -> view.hlistLayer.visibility = View.GONE
            else -> view.listLayer.visibility = View.GONE
        }
    }
}
