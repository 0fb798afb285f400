/*
 * Keeps one shared, insertion-ordered set of address items in memory and, after each removal,
 * publishes the live set through saveSubject.
 */
package app.address

import net.daum.android.mail.addressbook.model.AddressItem
import java.util.LinkedHashSet

class LocalAddressStore {
    val items = LinkedHashSet<AddressItem>()
    val saveSubject = io.reactivex.subjects.PublishSubject.create<Set<AddressItem>>()
    companion object {
        val instance: LocalAddressStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocalAddressStore() }
    }

    fun removeItem(name: String, email: String) {
        // Matches are copied to a list first, so the set is not changed while filter iterates it.
        val filter = items.filter { it.getName() == name && it.getEmail() == email }.toList()
        filter.forEach { items.remove(it) }
        saveSubject.onNext(items)
    }
}
