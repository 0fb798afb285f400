package transform

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * Colours each walkthrough page by its distance from the centre, blending towards the colour of
 * the neighbouring page, so the background changes smoothly while swiping. colors holds one
 * colour per page, in page order.
 */
class ColorPageTransformer : ViewPager2.PageTransformer {
    var colors: IntArray = IntArray(0)

    override fun transformPage(page: View, position: Float) {
        val recyclerView = page.parent as RecyclerView
        val index = recyclerView.getChildViewHolder(page).absoluteAdapterPosition
        if (index == RecyclerView.NO_POSITION) return
        when {
            // More than one page away, the page keeps its own colour.
            position > 1 || position < -1 -> page.setBackgroundColor(colors[index])
            position > 0 -> page.setBackgroundColor(blendColor(position, colors[index - 1], colors[index]))
            position < 0 -> page.setBackgroundColor(blendColor(1 - abs(position), colors[index], colors[index + 1]))
            else -> page.setBackgroundColor(colors[index])
        }
    }

    companion object {
        /**
         * Mixes two ARGB colours channel by channel: ratio 1 gives color1, ratio 0 gives color2.
         */
        @JvmStatic
        fun blendColor(ratio: Float, color1: Int, color2: Int): Int {
            val inverse = 1 - ratio
            val a = (color1 ushr 24 and 0xff) * ratio + (color2 ushr 24 and 0xff) * inverse
            val r = (color1 shr 16 and 0xff) * ratio + (color2 shr 16 and 0xff) * inverse
            val g = (color1 shr 8 and 0xff) * ratio + (color2 shr 8 and 0xff) * inverse
            val b = (color1 and 0xff) * ratio + (color2 and 0xff) * inverse
            return (a.toInt() shl 24) or (r.toInt() shl 16) or (g.toInt() shl 8) or b.toInt()
        }
    }
}
