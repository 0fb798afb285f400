package addressbook.selection

import android.view.View
import android.widget.ExpandableListView

/**
 * Consumes taps on the address list's section headers, so the sections (all expanded on load)
 * stay open.
 */
class AddressGroupClickListener : ExpandableListView.OnGroupClickListener {
    override fun onGroupClick(parent: ExpandableListView?, v: View?, groupPosition: Int, id: Long): Boolean = true
}
