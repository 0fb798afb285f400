package viewutil

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat

object MailUtils {
    /**
     * Fades the view out over 500 ms and then removes it from the layout (GONE). The returned
     * animator can be cancelled to keep the view shown.
     */
    @JvmStatic
    fun fadeOutAndHide(view: View): ViewPropertyAnimatorCompat {
        val animator = ViewCompat.animate(view)
        animator.setDuration(500L)
        animator.alpha(0.0f)
        animator.withEndAction { view.visibility = View.GONE }
        return animator
    }
}
