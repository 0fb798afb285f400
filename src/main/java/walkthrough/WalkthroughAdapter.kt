/*
 * Feeds a ViewPager2 with first-run pages. The page count follows items, and assigning a new array
 * makes the pager rebuild its pages.
 */
package walkthrough

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages of the first-run walkthrough; page n is a [WalkthroughImageFragment] with argument
 * "position" = n.
 */
class WalkthroughAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    var items: Array<WalkthroughItem> = arrayOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment {
        return WalkthroughImageFragment().apply {
            // Only the index reaches the fragment through its arguments; the WalkthroughItem at
            // that index is not passed in here.
            arguments = Bundle().apply { putInt("position", position) }
        }
    }
}
