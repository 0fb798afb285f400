/*
 * Click handler that animates the controller's view pager to the tab index it was built with.
 */
package addressbook.selection

import android.view.View

class TabClickListener(
    private val tabController: TabController,
    private val tabIndex: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        tabController.binding.viewPager.setCurrentItem(tabIndex, true)
    }
}
