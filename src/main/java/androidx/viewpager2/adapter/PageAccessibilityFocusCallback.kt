package androidx.viewpager2.adapter

import androidx.viewpager2.widget.ViewPager2
import app.util3.AccessibilityUtils
import net.daum.android.mail.walkthroughs.WalkthroughsActivity

/**
 * Page callbacks the app registers on its pagers, by kind. Kind 3: the walkthroughs pager moves
 * the accessibility focus to the page just selected (onCreate does so for the first page).
 */
class PageAccessibilityFocusCallback(private val owner: Any, private val kind: Int) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        when (kind) {
            3 -> {
                val activity = owner as WalkthroughsActivity
                activity.adapter.getFragment(position).view?.let { AccessibilityUtils.requestAccessibilityFocus(it) }
            }
        }
    }
}
