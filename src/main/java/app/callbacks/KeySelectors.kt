/*
 * Provides reusable selectors, chosen by an integer, that take a value out of a Pair or a
 * KeyedEntry. For 2, 3 and any other selector, invoke defers to selectKey, which switches on the
 * same selector.
 */
package app.callbacks

import app.write.callbacks.WriteViewModel

class KeySelectors(val selector: Int) : (Any?) -> Any? {
    override operator fun invoke(kv: Any?): Any? {
        return when (selector) {
            0 -> {
                val pair = kv as Pair<*, *>
                (pair as Pair<Any?, Any?>).second as WriteViewModel
            }
            1 -> {
                kv as KeyedEntry
                // The cast only checks the type, and the selector always returns true.
                true
            }
            2 -> selectKey(kv as KeyedEntry)
            3 -> selectKey(kv as KeyedEntry)
            else -> selectKey(kv as KeyedEntry)
        }
    }
    fun selectKey(x: KeyedEntry): Comparable<*> {
        return when (selector) {
            2 -> x.keyA
            3 -> x.keyB
            else -> x.items.size
        }
    }

    companion object {
        @JvmField
        val ALWAYS_TRUE = KeySelectors(1)

        @JvmField
        val PAIR_SECOND = KeySelectors(0)

        @JvmField
        val SIZE_OF_A = KeySelectors(4)

        @JvmField
        val FIELD_A = KeySelectors(2)

        @JvmField
        val FIELD_B = KeySelectors(3)
    }
}
