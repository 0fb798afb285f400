/*
 * Base for pages inside a ReadPagerFragment: each page reads its position from its arguments, can
 * tell whether it is the host's visible fragment, and relays page events to the PageScrollListener
 * entries in baseViews. onPageSelected sends PagerEvent.pageUnselected, which calls onPageSelected
 * on each listener, and onPageReset sends pageSelected, which calls onPageReset, so each event
 * reaches the views under the same name.
 */
package app.fragment

import android.util.Log
import app.ui.Logger2
import unnamed.CommonUtils
import read.pager.ReadPagerFragment

abstract class BasePagerFragment : BaseFragment(), PageScrollListener {
    fun forEachPage(
        block: (PageScrollListener) -> Any?
    ) {
        baseViews.forEach {
            (it as? PageScrollListener)?.let {
                block(it)
            }
        }
    }

    abstract fun getPagerHost(): ReadPagerFragment?

    fun getPosition(): Int {
        // Gives -1 when the fragment has no arguments; a bundle without the key gives
        // Bundle.getInt's default of 0.
        return this.arguments?.getInt("f_arg_position") ?: -1
    }

    /**
     * True only when the host's current adapter reports this exact instance as its visible
     * fragment; a missing host or adapter gives false.
     */
    fun isCurrentPage(): Boolean {
        val pager = getPagerHost()
        if (pager == null) {
            return false
        }

        val adapter = pager.getCurrentAdapter()
        val fragment = adapter?.getVisibleFragment()
        if (fragment == this) {
            return true
        }
        return false
    }

    override fun onPageSelected() {
        CommonUtils.logWithIds("[read|page] onPageUnSelected ", this.getPosition(), Log.VERBOSE, "BasePagableFragment")
        forEachPage(PagerEvent.pageUnselected)
    }

    final override fun onPageScrollStateChanged(state: Int) {
        Logger2.verbose(
            "BasePagableFragment",
            "[read|page] onPageScrollStateChanged ${this.getPosition()} state:$state"
        )
        forEachPage { it.onPageScrollStateChanged(state) }
    }

    override fun onPageReset() {
        CommonUtils.logWithIds("[read|page] onPageSelected ", this.getPosition(), Log.VERBOSE, "BasePagableFragment")
        forEachPage(PagerEvent.pageSelected)
    }
}
