/*
 * Puts a Star widget back to its previous state after a failed star change. Its star and checked
 * flag are reset from previousStar, with checked set only when that is ON, and the image is
 * redrawn. Every mode does the same and ignores the argument.
 */
package listener

import mail.widget.SwitchState
import net.daum.android.mail.legacy.widget.Star

class StarErrorHandler(val star: Star, val mode: Int) : Function1<Any?, Unit> {
    override fun invoke(p: Any?) {
        when (mode) {
            0 -> {
                star.apply {
                    this.star = previousStar
                    isChecked = previousStar == SwitchState.ON
                    updateImage()
                }
            }
            1 -> {
                star.apply {
                    this.star = previousStar
                    isChecked = previousStar == SwitchState.ON
                    updateImage()
                }
            }
            else -> {
                star.apply {
                    this.star = previousStar
                    isChecked = previousStar == SwitchState.ON
                    updateImage()
                }
            }
        }
    }
}
