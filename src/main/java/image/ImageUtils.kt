package image

import android.content.Context
import app.ui.DisplayUtils

/**
 * Sizes of the images the app draws itself.
 */
object ImageUtils {

    /**
     * Side in pixels of a sender's profile picture (and of the letter avatar drawn in its place):
     * the 40dp the sender screen's rows and popup show it at.
     */
    @JvmStatic
    fun getProfileImageSize(context: Context): Int = DisplayUtils.dpToPxInt(context, 40)
}
