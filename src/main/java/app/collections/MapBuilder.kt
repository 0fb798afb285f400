package app.collections

/**
 * A mutable map whose current contents can be turned into a PersistentMap at any point.
 */
interface MapBuilder<K, V> : MutableMap<K, V> {
    /**
     * Returns a persistent map of the map being built right now.
     */
    fun build(): PersistentMap<K, V>
}
