package ui

import android.app.Dialog
import android.os.Message
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.Transformation
import android.widget.ImageView

/**
 * Small view helpers of the read header: the 450 ms collapse/expand animations of a header layer
 * and its "more" button, dialog dismissal and local event messages.
 */
object UiHelper {
    private const val DURATION = 450L

    /**
     * Shrinks contentView from fromHeight to 0 in 450 ms, laying out targetView (its parent) again
     * on every frame.
     */
    @JvmStatic
    fun getResizeHAnim(targetView: View, contentView: View, fromHeight: Int): Animation {
        val anim = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                contentView.layoutParams.height = (fromHeight - fromHeight * interpolatedTime).toInt()
                contentView.requestLayout()
                targetView.requestLayout()
            }

            override fun willChangeBounds(): Boolean = true
        }
        anim.duration = DURATION
        return anim
    }

    /** Runs the animations together on view for 450 ms; listener hears the end. */
    @JvmStatic
    fun collapse(view: View, listener: Animation.AnimationListener?, vararg animations: Animation) {
        val set = AnimationSet(true)
        for (animation in animations) {
            set.addAnimation(animation)
        }
        set.duration = DURATION
        if (listener != null) {
            set.setAnimationListener(listener)
        }
        view.startAnimation(set)
    }

    /** Turns the button to 180 degrees when expanded and back to 0 when collapsed, in 450 ms. */
    @JvmStatic
    fun rotateMoreButton(button: ImageView, expanded: Boolean) {
        val set = AnimationSet(true)
        set.interpolator = DecelerateInterpolator()
        set.fillAfter = true
        set.isFillEnabled = true
        val rotate = RotateAnimation(
            if (expanded) 0.0f else 180.0f, if (expanded) 180.0f else 0.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotate.duration = DURATION
        rotate.fillAfter = true
        set.addAnimation(rotate)
        button.startAnimation(set)
    }

    @JvmStatic
    fun startAlphaAnimation(view: View, fromAlpha: Float, toAlpha: Float, duration: Int, listener: Animation.AnimationListener?) {
        val alpha = AlphaAnimation(fromAlpha, toAlpha)
        alpha.duration = duration.toLong()
        if (listener != null) {
            alpha.setAnimationListener(listener)
        }
        view.startAnimation(alpha)
    }

    @JvmStatic
    fun dismissDialog(dialog: Dialog) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /** A message for the local event bus carrying only its event code. */
    @JvmStatic
    fun obtainMessage(what: Int): Message = Message.obtain(null, what)
}
