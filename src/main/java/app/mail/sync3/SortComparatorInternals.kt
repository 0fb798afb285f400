/*
 * Each instance applies one fixed ordering, chosen by sortType, to arguments that compare casts
 * from Any, so objects of the wrong type for that ordering make it throw. compareViews gives the
 * view orderings to typed View arguments, and for any sortType other than 4 or 6 it orders by top
 * instead of throwing.
 */
package app.mail.sync3

import android.view.View
import androidx.compose.ui.node.a_2
import java.lang.reflect.Field
import kotlin.comparisons.compareValues
import pager.PagerItemInfo
import pager.PagerLayoutParams
import sorting.KeyedValue
import androidx.core.view.ViewCompat

/**
 * The library comparators of the sortType group (0-8: node, key, field, view elevation, pager
 * item and child, view top, comparable), moved unchanged out of SortComparator; nothing in the
 * program creates them.
 */
class SortComparatorInternals(val sortType: Int) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        when (sortType) {
            // compareValues puts a null order before any non-null one.
            0 -> return compareValues((a as OrderedEntry).order, (b as OrderedEntry).order)

            1 -> {
                val aN = a as a_2
                val bN = b as a_2
                // Equal k values fall back to hashCode, so two distinct nodes with the same k
                // seldom compare as 0; for k 3 and 3 with hash codes 10 and 7 the result is 1.
                val compare = aN.k.compareTo(bN.k)
                return if (compare == 0) aN.hashCode().compareTo(bN.hashCode()) else compare
            }

            2 -> return compareValues((a as KeyedValue).key, (b as KeyedValue).key)
            3 -> return (a as Field).name.compareTo((b as Field).name)

            4 -> {
                val c = a as View
                val d = b as View
                val mCard = ViewCompat.getZ(c)
                val mCard2 = ViewCompat.getZ(d)
                // Descending by Z: Z 8 against 2 gives -1, so the higher view comes first.
                return when {
                    mCard > mCard2 -> -1
                    mCard < mCard2 -> 1
                    else -> 0
                }
            }

            // Ascending by position: 2 against 5 gives -3.
            5 -> return (a as PagerItemInfo).position - (b as PagerItemInfo).position

            6 -> {
                val firstChild = a as View
                val secondChild = b as View
                val params1 = firstChild.layoutParams as PagerLayoutParams
                val params2 = secondChild.layoutParams as PagerLayoutParams

                // 플래그가 다르면 플래그가 켜진 View를 뒤로 정렬
                return if (params1.isDecor != params2.isDecor) {
                    if (params1.isDecor) 1 else -1
                } else {
                    // 정렬 기준을 기반으로 한 Comparison 시작
                    params1.position - params2.position
                }
            }

            // Ascending by top: 40 against 10 gives 30, so the view lower on screen sorts after.
            7 -> return (a as View).top - (b as View).top

            8 -> {
                @Suppress("UNCHECKED_CAST")
                val first = a as Comparable<Any>
                @Suppress("UNCHECKED_CAST")
                return first.compareTo(b as Comparable<Any>)
            }
        }
        // Reached only for a sortType outside 0 to 8, since every listed branch returns.
        throw IllegalArgumentException("sortType $sortType")
    }

    /**
     * Takes Views directly, so only the layout params cast in type 6 can fail.
     */
    fun compareViews(a: View, b: View): Int {
        return when (sortType) {
            4 -> {
                val mCard = ViewCompat.getZ(a)
                val mCard2 = ViewCompat.getZ(b)
                when {
                    mCard > mCard2 -> -1
                    mCard < mCard2 -> 1
                    else -> 0
                }
            }

            6 -> {
                val params1 = a.layoutParams as PagerLayoutParams
                val params2 = b.layoutParams as PagerLayoutParams

                // 플래그가 다르면 플래그가 켜진 View를 뒤로 정렬
                if (params1.isDecor != params2.isDecor) {
                    if (params1.isDecor) 1 else -1
                } else {
                    // 정렬 기준을 기반으로 한 Comparison 시작
                    params1.position - params2.position
                }
            }

            else -> a.top - b.top
        }
    }
}
