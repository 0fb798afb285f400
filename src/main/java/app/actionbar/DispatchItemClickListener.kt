/*
 * Handles a click on an address row by reading the AddressItem stored in the clicked view's tag. A
 * group item has its child list subscribed with callbacks built on this listener, and a single
 * item is passed to b of the target. The kind value is never consulted, so every listener takes
 * this same path.
 */
package app.actionbar

import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import callbacks.TaggedErrorHandler
import functions.Actions
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.addressbook.model.DaumGroupAddressItem
import util.RxSubscriber
import util.SuccessCallback

/**
 * Item click listener whose reaction is selected by [kind]; [target] is the view or helper that handles the click.
 */
class DispatchItemClickListener(@JvmField val target: Any?, @JvmField val kind: Int) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    when (kind) {
        else -> if (view != null) {
                // The item comes from the row's tag, so a null view or an untagged row does
                // nothing.
                val item = view.tag as AddressItem?
                if (item != null) {
                    val outer = target as com.bumptech.glide.e_2
                    if ((outer.f as AutoCompleteTextView?) == null) {
                        kotlin.collections.a_2.w(outer.i)
                        throw NullPointerException()
                    }
                    if (item.isGroup()) {
                        // Group children arrive asynchronously: the success callback wraps this
                        // listener with kind 0, so b is not called directly for groups.
                        val subList = (item as DaumGroupAddressItem).getGroupChildList()
                        RxSubscriber.subscribe(subList,
                            SuccessCallback(this, 0),
                            TaggedErrorHandler(0),
                            Actions.EMPTY_ACTION)
                    } else {
                        outer.b(item)
                    }
                }
            }
    }
    }
}
