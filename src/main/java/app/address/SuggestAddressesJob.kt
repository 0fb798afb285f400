/*
 * Queries each address source in map order, one after another on the IO dispatcher, then merges
 * their suggestions.
 */
package app.address

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.daum.android.mail.addressbook.model.AddressItem
import java.util.ArrayList
import java.util.LinkedHashSet

internal suspend fun suggestAddressesJob(manager: AddressManager, query: String, limit: Int): List<AddressItem> {
    val lists = manager.sources.values.map { addressSource -> withContext(Dispatchers.IO) { suggestAddressJob(addressSource, query, limit) } }
    // Keep only the first item for each key across all sources
    val keys = LinkedHashSet<String>()
    val results = ArrayList<AddressItem>()
    for (list in lists) {
        for (item in list) {
            // The first source to give a key keeps it, so with AddressManager's init order a
            // DAUM_ADDRESS item wins over LOCAL or recent duplicates.
            val key = AddressLogLambda.suggestKeyGetter(item) as String
            if (!keys.contains(key)) {
                keys.add(key)
                results.add(item)
            }
        }
    }
    // The limit is applied per source, so the merged list can be longer than limit.
    return results
}
