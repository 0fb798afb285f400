/*
 * Keeps the shared message selection as an insertion-ordered set without duplicates, reached
 * through the lazily created holder.
 */
package app.dialog2

import net.daum.android.mail.legacy.model.SMessage

class SelectedMessages {
    companion object {
        /**
         * This is a SYNCHRONIZED lazy: the first holder.value call runs SelectedMessagesFactory,
         * which sets selected before any use.
         */
        @JvmStatic
        val holder = lazy(LazyThreadSafetyMode.SYNCHRONIZED, SelectedMessagesFactory.instance)
    }

    lateinit var selected: LinkedHashSet<SMessage>

    fun clear() {
        selected.clear()
    }

    fun add(msg: SMessage) {
        selected.add(msg)
    }

    fun remove(msg: SMessage) {
        selected.remove(msg)
    }
    fun copyList(): ArrayList<SMessage> = ArrayList<SMessage>().apply {
        addAll(selected)
    }

    operator fun contains(msg: SMessage): Boolean = selected.contains(msg)
}
