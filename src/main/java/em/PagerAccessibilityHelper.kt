package em

import androidx.viewpager2.widget.ViewPager2
import net.daum.android.mail.walkthroughs.PagerIndicator

/**
 * The indicator's page callback: on a page change only the dot of that page is enabled, and the
 * page is kept as the indicator's current item (restored after a configuration change).
 */
class PagerAccessibilityHelper(private val indicator: PagerIndicator) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        indicator.updateSelectedIndicator(position)
        indicator.currentItem = position
    }
}
