/*
 * Builds a new store on each invoke, picked by kind, and keeps four shared instances that
 * PreferenceUtils hands to lazy() as initializers.
 */
package app.preference

import app.storage.MemoryStore
import app.storage.SharedPreferenceStore
import kotlin.jvm.internal.Lambda

class PreferenceStoreFactory(
    val kind: Int,
) : Lambda<Any>(0), () -> Any {
    /**
     * Any kind above 2 or below 0 falls to the "_ver_1" store.
     */
    override fun invoke(): Any = when (kind) {
        0 -> MemoryStore()
        1 -> NoOpPreferenceStore()
        2 -> SharedPreferenceStore("")
        else -> SharedPreferenceStore("_ver_1")
    }

    companion object {
        @JvmField
        val localStoreFactory = PreferenceStoreFactory(0)

        @JvmField
        val noopStoreFactory = PreferenceStoreFactory(1)

        @JvmField
        val defaultStoreFactory = PreferenceStoreFactory(2)

        @JvmField
        val versionedStoreFactory = PreferenceStoreFactory(3)
    }
}
