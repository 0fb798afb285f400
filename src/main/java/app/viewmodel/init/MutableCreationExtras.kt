/*
 * A writable CreationExtras that starts with a copy of another extras map's entries and adds typed
 * get and set by key.
 */
package app.viewmodel.init

class MutableCreationExtras(
    initialExtras: CreationExtras,
) : CreationExtras() {
    constructor() : this(CreationExtras.Empty)

    init {
        this.map.putAll(initialExtras.map)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(key: ExtrasKey): T? = (map as MutableMap<ExtrasKey, T?>)[key]

    operator fun <T> set(key: ExtrasKey, value: T) {
        map[key] = value
    }
}
