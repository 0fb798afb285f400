/*
 * Declares a read-only map that can produce a MapBuilder, whose build() returns a PersistentMap
 * again.
 */
package app.collections

interface PersistentMap<K, V> : Map<K, V> {

    fun builder(): MapBuilder<K, V>
}
