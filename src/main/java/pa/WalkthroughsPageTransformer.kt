package pa

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import transform.ColorPageTransformer

/**
 * Background colour of the walkthroughs pages, blended between neighbours while swiping: one
 * colour per page, five pages after an update, six otherwise.
 */
class WalkthroughsPageTransformer(isUpdated: Boolean) : ViewPager2.PageTransformer {

    private val transformer = ColorPageTransformer().apply {
        colors = if (isUpdated) SHORT_PALETTE else FULL_PALETTE
    }

    override fun transformPage(page: View, position: Float) = transformer.transformPage(page, position)

    companion object {
        private val FULL_PALETTE = intArrayOf(
            0xFFE8E9FD.toInt(), 0xFFFBE7E8.toInt(), 0xFFF6F3DE.toInt(), 0xFFE8F3EA.toInt(), 0xFFE2EEF9.toInt(), 0xFFE9E9E9.toInt()
        )
        private val SHORT_PALETTE = intArrayOf(
            0xFFE8E9FD.toInt(), 0xFFFAE7E8.toInt(), 0xFFF5F3DD.toInt(), 0xFFE2EEF9.toInt(), 0xFFE9E9E9.toInt()
        )
    }
}
