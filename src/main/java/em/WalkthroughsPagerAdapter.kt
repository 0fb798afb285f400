package em

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages come straight from the given list, with no copy: the page count follows the list.
 */
class WalkthroughsPagerAdapter(activity: FragmentActivity, val pages: List<WalkthroughsPageFragment>) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]

    fun getFragment(position: Int): WalkthroughsPageFragment = pages[position]
}
