/*
 * Edits a CompositionLocalHashMap and remembers the last map it built in snapshot. snapshot must
 * be set before build, as CompositionLocalHashMap.builder does.
 */
package app.collections3

import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMapBuilder
import cb.b_2

internal class PersistentMapBuilder(map: CompositionLocalHashMap) :
    PersistentHashMapBuilder<CompositionLocal<Any?>, State<Any?>>(map) {
    lateinit var snapshot: CompositionLocalHashMap

    // Reuses the last built map unless the trie node changed since then
    override fun build(): CompositionLocalHashMap {
        var snapshot = this.snapshot
        // A new map is made only when the trie node has changed. ownership is replaced so that
        // later edits do not alter nodes that the returned map now holds.
        if (node !== snapshot.node) {
            ownership = b_2(7)
            snapshot = CompositionLocalHashMap(node, size)
        }
        this.snapshot = snapshot
        return snapshot
    }
}
