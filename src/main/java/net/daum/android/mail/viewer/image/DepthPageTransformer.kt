package net.daum.android.mail.viewer.image

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Page change of the image viewer: the page moving left slides out as usual, the page coming from
 * the right fades in and grows from 75% while staying in place.
 */
class DepthPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val pageWidth = page.width
        when {
            // Off-screen to the left
            position < -1f -> page.alpha = 0f
            // The page moving to the left keeps the default slide
            position <= 0f -> {
                page.alpha = 1f
                page.translationX = 0f
                page.scaleX = 1f
                page.scaleY = 1f
            }
            // The page coming in: counter the slide, fade in and scale up from MIN_SCALE
            position <= 1f -> {
                page.alpha = 1f - position
                page.translationX = pageWidth * -position
                val scaleFactor = MIN_SCALE + (1f - MIN_SCALE) * (1f - Math.abs(position))
                page.scaleX = scaleFactor
                page.scaleY = scaleFactor
            }
            // Off-screen to the right
            else -> page.alpha = 0f
        }
    }

    companion object {
        private const val MIN_SCALE = 0.75f
    }
}
