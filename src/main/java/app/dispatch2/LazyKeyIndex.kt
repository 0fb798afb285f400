/*
 * Indexes the keys of the interval content that fall within nearestRange, after the range end is
 * clamped to the interval list's last index. The init walks from the interval that holds the start
 * and hands each interval to a block built from the range, the map and this object. getItem and
 * indexOf then answer lookups only within that window.
 */
package app.dispatch2

import androidx.compose.foundation.lazy.layout.c_2
import app.util.UiHelper

class LazyKeyIndex(nearestRange: IntRange, intervalContent: b0.h_2) : FolderFilterModel {
    val content: Map<Any, Int>
    val keys: Array<Any?>
    val startIndex: Int

    init {
        val intervals = intervalContent.a
        val start = nearestRange.first
        if (start < 0) {
            throw IllegalStateException("Check failed.")
        } else {
            // For example, a range of 5..20 with intervals.size 12 gives an end of 11 and a keys
            // array of size 7. A start beyond the last index makes end smaller than start, which
            // leaves the results empty.
            val end = Math.min(nearestRange.last, intervals.size - 1)
            if (end < start) {
                content = emptyMap()
                keys = arrayOf<Any?>()
                startIndex = 0
            } else {
                val size = end - start + 1
                this.keys = arrayOfNulls(size)
                this.startIndex = start
                val map = HashMap<Any, Int>()
                val block = c_2(start, end, map, this)
                intervals.checkIndexBounds(start)
                intervals.checkIndexBounds(end)
                if (end < start) {
                    val s = "toIndex ($end) should be not smaller than fromIndex ($start)"
                    throw IllegalArgumentException(s)
                }
                val vector = intervals.intervals
                var index = UiHelper.findIndexForKey(start, vector)
                // The walk begins at the start index of the interval that contains start, which
                // can be earlier than start. It stops once the running index passes end, so the
                // last interval visited may reach beyond end.
                var i = (vector.b[index] as Interval).startIndex
                // Walk the intervals covering [start, end] and collect their keys.
                while (i <= end) {
                    val interval = vector.b[index] as Interval
                    block.invoke(interval)
                    i = i + interval.size
                    index = index + 1
                }
                content = map
            }
        }
    }

    override fun getItem(index: Int): Any? {
        var result: Any? = null
        val offset = index - startIndex
        // Indexes outside the stored window return null. For example, with startIndex 5 and 7
        // keys, both getItem(12) and getItem(4) return null.
        if (offset in 0..keys.lastIndex) {
            result = keys[offset]
        }
        return result
    }

    override fun indexOf(key: Any): Int {
        val obj = content
        // A key that is not in the map returns -1.
        return obj.get(key) ?: -1
    }
}
