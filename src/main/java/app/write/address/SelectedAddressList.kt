/*
 * Process-wide, in-memory list of address items. It re-emits the list itself on a PublishSubject
 * after each add, remove and clear; later subscribers miss earlier emissions.
 */
package app.write.address

import app.animation.AddressStore
import io.reactivex.subjects.PublishSubject
import net.daum.android.mail.addressbook.model.AddressItem

object SelectedAddressList : AddressStore{
    private val items = ArrayList<AddressItem>()
    private val store = PublishSubject.create<List<AddressItem>>()
    /**
     * The same item may be added more than once; remove then drops only its first copy.
     */
    override fun add(addressItem: AddressItem) = run {
        items.add(addressItem).also {
            store.onNext(items)
        }
    }
    override fun contains(addressItem: AddressItem) = items.contains(addressItem)
    override fun getItems() = ArrayList(items)
    override fun size() = items.size
    override fun clear() {
        items.clear()
        store.onNext(items)
    }
    /**
     * Gives the first matching position, or -1 when the item is absent.
     */
    override fun indexOf(addressItem: AddressItem) = items.indexOf(addressItem)
    override fun remove(addressItem: AddressItem) {
        items.remove(addressItem)
        store.onNext(items)
    }
}
