/*
 * Maps composition locals to their state holders in a persistent hash trie from the Compose
 * runtime. Its builder starts with this map as its snapshot, so a build with no edits returns this
 * same instance.
 */
package app.collections3

import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMap
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNode
import app.mail.sync3.h2_2

internal class CompositionLocalHashMap(
    node: TrieNode<CompositionLocal<Any?>, State<Any?>>,
    size: Int
) : PersistentHashMap<CompositionLocal<Any?>, State<Any?>>(node, size), h2_2 {

    companion object {
        /**
         * The shared empty map, made by casting the untyped empty trie node to this map's key and
         * value types.
         */
        @Suppress("UNCHECKED_CAST")
        val EMPTY: CompositionLocalHashMap = CompositionLocalHashMap(
            TrieNode.EMPTY as TrieNode<CompositionLocal<Any?>, State<Any?>>,
            0
        )
    }

    override fun builder(): PersistentMapBuilder {
        return PersistentMapBuilder(this).also {
            it.snapshot = this
        }
    }
}
