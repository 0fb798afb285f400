package app.actionbar

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.SearchView
import com.google.android.material.textfield.MaterialAutoCompleteTextView

/**
 * The kinds of DispatchItemClickListener that nothing in the program creates and that only reach
 * decompiled AppCompat SearchView (0) and MaterialAutoCompleteTextView (1) internals, kept unchanged
 * under the same constructor shape. Kind 1 is the last branch.
 */
class DispatchItemClickListenerInternals(@JvmField val target: Any?, @JvmField val kind: Int) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    when (kind) {
        // Only the position is passed on.
        0 -> (target as SearchView).p(position)
        // kind 1
        else -> {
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
    }
    }
}
