package app.actionbar

import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.SearchView
import callbacks.TaggedErrorHandler
import com.google.android.material.textfield.MaterialAutoCompleteTextView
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
        // Only the position is passed on.
        0 -> (target as SearchView).p(position)
        1 -> {
                val m = target as MaterialAutoCompleteTextView
                val resolved: Any?
                if (position < 0) {
                    resolved = if (m.f.popup.isShowing) m.f.listView.selectedItem else null
                } else {
                    resolved = m.getAdapter().getItem(position)
                }

                val m2 = target as MaterialAutoCompleteTextView
                // The resolved item is applied before any listener is told.
                MaterialAutoCompleteTextView.a(m2, resolved)

                val onItemClickListener = m2.onItemClickListener
                val dropDown = m2.f
                if (onItemClickListener != null) {
                    var useView: View? = view
                    var usePos: Int = position
                    var useId: Long = id
                    if (view == null || position < 0) {
                        // Without a clicked row, report the popup's current selection, or nothing when it is hidden.
                        val selView: View? = if (dropDown.popup.isShowing) dropDown.listView.selectedView else null
                        val selPos: Int = if (dropDown.popup.isShowing) dropDown.listView.selectedItemPosition
                        else AdapterView.INVALID_POSITION
                        val selId: Long = if (dropDown.popup.isShowing) dropDown.listView.selectedItemId
                        else Long.MIN_VALUE
                        useView = selView
                        usePos = selPos
                        useId = selId
                    }
                    // The listener gets the dropdown's list view as the parent, not the parent
                    // passed in.
                    onItemClickListener.onItemClick(dropDown.listView, useView, usePos, useId)
                }
                // Dismissed on every path, even with no listener.
                dropDown.dismiss()
            }
        else -> if (view != null) {
                // A null view or a missing tag means the click is ignored.
                val item = view.tag as AddressItem?
                if (item != null) {
                    val outer = target as com.bumptech.glide.e_2
                    if ((outer.f as AutoCompleteTextView?) != null) {
                        kotlin.collections.a_2.w(outer.i)
                        throw NullPointerException()
                    }
                    // Group items fetch their child list through RxSubscriber and are handled in
                    // SuccessCallback; other items go straight to outer.b.
                    if (item.isGroup()) {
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
