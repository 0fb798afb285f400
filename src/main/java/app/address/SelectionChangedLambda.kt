/*
 * Reacts to selection changes in the address activity. Kind 0 takes the set of selected items,
 * switches the header between selection mode and normal mode, and then asks every pager page to
 * redraw. Any other kind logs an error under the onCreate label.
 */
package app.address

import android.util.Log
import android.view.View
import app.ui.Logger2
import net.daum.android.mail.addressbook.AddressActivity
import addressbook.adapter.AddressPagerAdapter
import addressbook.selection.AddressFragment

internal class SelectionChangedLambda(
    private val activity: AddressActivity,
    private val kind: Int
) : Function1<Any?, Any?> {
    override fun invoke(param: Any?): Any? = when (kind) {
        0 -> {
            val selectedSet = param as Set<*>
            Logger2.printLog(Log.VERBOSE, activity.TAG, "selected size : ${selectedSet.size}")

            // In selection mode the title is hidden and the count shows the set's size; for
            // example, three selected items show 3.
            if (selectedSet.size > 0) {
                val countString = selectedSet.size.toString()
                activity.binding.titleView.setVisibility(View.GONE)
                activity.binding.selectionLayout.setVisibility(View.VISIBLE)
                activity.binding.selectionCount.setVisibility(View.VISIBLE)
                activity.binding.selectionCount.setText(countString)
                val bubbleWrap = activity.addressBubbleView
                bubbleWrap.bubbleWrap.setVisibility(View.VISIBLE)
                bubbleWrap.bubbleLayout.setVisibility(View.VISIBLE)
                val bubbleConfig = bubbleWrap.bubbleConfig
                // The bubbles are rebuilt from the shared selection store, not from the incoming
                // set, and iterating a copy keeps changes to the store from disturbing the loop.
                bubbleConfig.reset()
                val store = LocalAddressStore.instance
                for (item in ArrayList(store.items)) {
                    bubbleConfig.addItem(item)
                }
            } else {
                activity.showNormalMode()
            }

            // Runs in both modes so every page's check marks follow the new selection.
            val binding = activity.binding
            // A pager without an adapter, or with another adapter type, is left alone.
            if (binding.viewPager.getAdapter() !== null) {
                if (activity.binding.viewPager.getAdapter() is AddressPagerAdapter) {
                    val pagerAdapter = activity.binding.viewPager.getAdapter() as AddressPagerAdapter
                    // Each page must already hold an AddressFragment, or the cast throws.
                    val tabCount = pagerAdapter.itemCount
                    for (index in 0 until tabCount) {
                        // Pages restored from saved state were not made by createFragment, so they
                        // are found by the tag the pager gives them.
                        val fragment = pagerAdapter.fragmentsByPosition[index]
                            ?: activity.supportFragmentManager.findFragmentByTag("f" + pagerAdapter.getItemId(index))
                        val fragmentPresenter = (fragment as AddressFragment).mAddressAdapter
                        fragmentPresenter.notifyDataSetChanged()
                    }
                }
            }
            Unit
        }
        else -> {
            val error = param as Throwable
            Logger2.error(activity.TAG, "AddressActivity#onCreate", error)
            Unit
        }
    }
}
