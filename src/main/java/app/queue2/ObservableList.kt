/*
 * Wraps a mutable list, forwards every operation to it and reports mutations through a callback:
 * true after adds and inserts, false after remove, removeAt, removeAll, retainAll and clear. The
 * callback runs after the inner call returns, so it sees the new contents, and it is skipped if
 * that call throws. Reads, set, iterators and subList go straight to the inner list and never
 * notify, so changes made through them are silent.
 */
package app.queue2

import app.callbacks.CallbackDispatcher

class ObservableList(
    list: MutableList<Any?>,
    onChanged: CallbackDispatcher
) : MutableList<Any?> {
    /**
     * Public, so code holding it can change the contents without any notification.
     */
    @JvmField
    val list: MutableList<Any?> = list

    @JvmField
    val onChanged: (Boolean) -> Any? = onChanged

    override val size: Int
        get() = list.size

    override fun add(element: Any?): Boolean {
        val result = list.add(element)
        onChanged(true)
        return result
    }
    override fun addAll(index: Int, elements: Collection<Any?>): Boolean {
        val result = list.addAll(index, elements)
        onChanged(true) // true = hinzugefügt
        return result
    }

    override fun listIterator(): MutableListIterator<Any?> {
        return list.listIterator()
    }

    /**
     * Fires whether or not anything was removed: removing an absent element returns false and
     * still reports false.
     */
    override fun remove(element: Any?): Boolean {
        val result = list.remove(element)
        onChanged(false)
        return result
    }

    override fun listIterator(index: Int): MutableListIterator<Any?> {
        return list.listIterator(index)
    }

    override fun add(index: Int, element: Any?) {
        list.add(index, element)
        onChanged(true) // Einfügen = true
    }

    /**
     * An empty collection still triggers the callback even though nothing changes.
     */
    override fun addAll(elements: Collection<Any?>): Boolean {
        val result = list.addAll(elements)
        onChanged(true) // einfügen = true
        return result
    }

    override fun removeAt(index: Int): Any? {
        val result = list.removeAt(index)
        onChanged(false)
        return result
    }

    override fun clear() {
        list.clear()
        onChanged(false) // false = entfernt
    }

    override fun contains(element: Any?): Boolean {
        return list.contains(element)

    }

    override fun containsAll(elements: Collection<Any?>): Boolean {
        return list.containsAll(elements)
    }

    override fun get(index: Int): Any? {
        return list[index]
    }

    override fun indexOf(element: Any?): Int {
        return list.indexOf(element)
    }

    override fun isEmpty(): Boolean {
        return list.isEmpty()
    }

    override fun iterator(): MutableIterator<Any?> {
        return list.iterator()
    }

    override fun lastIndexOf(element: Any?): Int {
        return list.lastIndexOf(element)
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        val result = list.removeAll(elements)
        onChanged(false)
        return result
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        val result = list.retainAll(elements)
        onChanged(false)
        return result
    }

    override fun set(index: Int, element: Any?): Any? {
        return list.set(index, element)
    }

    override fun subList(fromIndex: Int, toIndex: Int): MutableList<Any?> {
        return list.subList(fromIndex, toIndex)
    }
}
