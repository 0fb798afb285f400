/*
 * Presents the range [fromIndex, toIndex) of a backing list as a list without copying, shifting
 * every index by the start offset.
 */
package app.collections

import kotlin.collections.AbstractList

class ListWindow<E>(
    private val list: m0.b_2<E>,
    private val fromIndex: Int,
    toIndex: Int
) : AbstractList<E>(), m0.b_2<E> {

    override val size: Int
        get() = endIndex - startIndex

    init {
        // Throws IndexOutOfBoundsException if fromIndex is negative, fromIndex exceeds toIndex, or
        // toIndex exceeds the backing size.
        java.util.Objects.checkFromToIndex(fromIndex, toIndex, list.size)
    }

    private val startIndex = fromIndex
    private val endIndex = toIndex

    override fun get(index: Int): E {
        java.util.Objects.checkIndex(index, size)
        return list[index + startIndex]
    }

    override fun subList(fromIndex: Int, toIndex: Int): List<E> {
        java.util.Objects.checkFromToIndex(fromIndex, toIndex, size)
        // Offsets are added, so windows never nest: subList(1, 3) of a window over [2, 6) becomes
        // a window over [3, 5) of the backing list.
        return ListWindow(list, fromIndex + startIndex, toIndex + startIndex)
    }
}
