package app.mail.sync3

import android.view.View
import androidx.compose.ui.node.a_2
import attachment2.Attachment
import app.folder.SortFolderInfo
import java.lang.reflect.Field
import java.util.Locale
import net.daum.android.mail.legacy.model.folder.UserFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import kotlin.comparisons.compareValues
import pager.PagerItemInfo
import pager.PagerLayoutParams
import sidemenu2.SideMenuFactory
import sorting.KeyedValue
import androidx.core.view.ViewCompat

/**
 * sortType picks the ordering, and each branch casts both arguments to its own type, so a
 * mismatched element throws ClassCastException. 9 and unlisted types use the string comparison at
 * the end.
 */
class SortComparator(val sortType: Int) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        when (sortType) {
            0 -> return compareValues((a as OrderedEntry).order, (b as OrderedEntry).order)

            1 -> {
                val aN = a as a_2
                val bN = b as a_2
                val compare = aN.k.compareTo(bN.k)
                // Equal k values fall back to hashCode, so distinct nodes rarely compare equal.
                // Equal hashes still tie.
                return if (compare == 0) aN.hashCode().compareTo(bN.hashCode()) else compare
            }

            2 -> return compareValues((a as KeyedValue).key, (b as KeyedValue).key)
            3 -> return (a as Field).name.compareTo((b as Field).name)

            4 -> {
                val c = a as View
                val d = b as View
                val mCard = ViewCompat.getZ(c)
                val mCard2 = ViewCompat.getZ(d)
                return when {
                    // Descending: the view with the higher Z sorts first.
                    mCard > mCard2 -> -1
                    mCard < mCard2 -> 1
                    else -> 0
                }
            }

            5 -> return (a as PagerItemInfo).position - (b as PagerItemInfo).position

            6 -> {
                val firstChild = a as View
                val secondChild = b as View
                val params1 = firstChild.layoutParams as PagerLayoutParams
                val params2 = secondChild.layoutParams as PagerLayoutParams

                // 플래그가 다르면 플래그가 켜진 View를 뒤로 정렬
                return if (params1.isDecor != params2.isDecor) {
                    // Decor views sort after all non-decor views.
                    if (params1.isDecor) 1 else -1
                } else {
                    // 정렬 기준을 기반으로 한 Comparison 시작
                    params1.position - params2.position
                }
            }

            7 -> return (a as View).top - (b as View).top

            8 -> {
                @Suppress("UNCHECKED_CAST")
                val first = a as Comparable<Any>
                @Suppress("UNCHECKED_CAST")
                return first.compareTo(b as Comparable<Any>)
            }

            10 -> return compareValues(
                (a as SortFolderInfo).groupFolder.sort,
                (b as SortFolderInfo).groupFolder.sort
            )

            // compareValues puts null names first.
            11 -> return compareValues((a as UserFolder).name, (b as UserFolder).name)
            12 -> return compareValues((a as SFolder).sort, (b as SFolder).sort)
            // A null key becomes the text "null" and sorts as that string.
            13 -> return java.lang.String.valueOf((a as Map.Entry<*, *>).key)
                .compareTo(java.lang.String.valueOf((b as Map.Entry<*, *>).key))

            14 -> {
                val order = SideMenuFactory.folderSortOrder
                // The lookup uses the exact runtime class, so subclasses do not share a parent's
                // rank. Classes without an entry get 100.
                val aSort = order[(a as SFolder).javaClass] as Int? ?: 100
                val bSort = order[(b as SFolder).javaClass] as Int? ?: 100
                return aSort.compareTo(bSort)
            }

            // Lowercasing with the default locale makes the order depend on the device locale.
            15 -> return (a as Attachment).displayName.lowercase(Locale.getDefault())
                .compareTo((b as Attachment).displayName.lowercase(Locale.getDefault()))
        }

        // 그 외: 다섯 번째 글자부터 문자열 비교
        a as String
        b as String
        // Characters before index 4 are ignored. "abcd1" vs "zzzz2" gives -1, and strings of four
        // or fewer characters compare by length only.
        var i = 4
        val n = Math.min(a.length, b.length)
        while (i < n) {
            val c2 = a[i]
            val c22 = b[i]
            if (c2 != c22) {
                // Comparison uses raw char codes, so 'B' (66) sorts before 'a' (97).
                return if (c2.code >= c22.code) 1 else -1
            }
            i++
        }
        return if (a.length == b.length) 0 else if (a.length >= b.length) 1 else -1
    }

    /**
     * Only 4 and 6 match compare. Every other sortType falls back to top, which compare uses for 7
     * alone.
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
