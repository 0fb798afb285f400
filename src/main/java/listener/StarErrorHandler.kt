package listener

import net.daum.android.mail.legacy.widget.Star
import kotlin.jvm.functions.Function1

/**
 * Every mode rolls back the same way: the star returns to previousStar and is redrawn, undoing the
 * optimistic toggle after a failed request.
 */
class StarErrorHandler(val star: Star, val mode: Int) : Function1<Any?, Unit> {
    override fun invoke(p: Any?) {
        when (mode) {
            0 -> {
                star.apply {
                    currentStar = previousStar
                    updateImage()
                }
            }
            1 -> {
                star.apply {
                    currentStar = previousStar
                    updateImage()
                }
            }
            else -> {
                star.apply {
                    currentStar = previousStar
                    updateImage()
                }
            }
        }
    }
}
