package readheader

import android.view.View
import android.view.animation.Animation
import net.daum.android.mail.read.view.ReadHeaderView

/**
 * Ends a header collapse animation. Kind 0: the read header's "more" layer is hidden once it
 * has shrunk and faded out.
 */
class CollapseEndCallback(private val target: Any, private val kind: Int) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        when (kind) {
            else -> (target as ReadHeaderView).moreLayer.visibility = View.GONE
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
