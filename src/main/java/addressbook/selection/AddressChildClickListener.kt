/*
 * Handles taps on address rows of an expandable list by adding or removing the tapped AddressItem
 * in the shared LocalAddressStore collection, so every listener instance edits the same selection
 * and saveSubject subscribers receive the updated collection.
 */
package addressbook.selection

import addressbook.adapter.AddressListAdapter
import android.view.View
import android.widget.ExpandableListView
import net.daum.android.mail.addressbook.model.AddressItem
import app.address.LocalAddressStore

class AddressChildClickListener(val owner: AddressFragment) : ExpandableListView.OnChildClickListener {
    override fun onChildClick(parent: ExpandableListView, view: View, groupPosition: Int, childPosition: Int, id: Long): Boolean {
        val addressAdapter: AddressListAdapter = owner.mAddressAdapter
        // Reads the child from the owner's current adapter at tap time, so an adapter swapped on
        // the fragment takes effect at once.
        val item: AddressItem? = addressAdapter.getChild(groupPosition, childPosition)
        // A missing child still consumes the tap but leaves the selection unchanged.
        if (item == null) {
            return true
        }
        // Toggle the selection state of the tapped address
        if (!LocalAddressStore.instance.items.contains(item)) {
            val store = LocalAddressStore.instance
            val selected = store.items
            selected.add(item)
            // The changed collection is passed to saveSubject after each add or remove.
            store.saveSubject.onNext(selected)
        } else {
            val store = LocalAddressStore.instance
            val selected = store.items
            selected.remove(item)
            store.saveSubject.onNext(selected)
        }
        // Returning true marks the click as handled in both branches.
        return true
    }
}
