package app.mail.sync3

import attachment2.Attachment
import app.folder.SortFolderInfo
import java.util.Locale
import net.daum.android.mail.legacy.model.folder.UserFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import kotlin.comparisons.compareValues
import sidemenu2.SideMenuFactory

/**
 * sortType picks the ordering, and each branch casts both arguments to its own type, so a
 * mismatched element throws ClassCastException. 9 and unlisted types use the string comparison at
 * the end. (Types 0-8, library comparators nothing in the program creates, are in
 * SortComparatorInternals.)
 */
class SortComparator(val sortType: Int) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        when (sortType) {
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
            val charA = a[i]
            val charB = b[i]
            if (charA != charB) {
                // Comparison uses raw char codes, so 'B' (66) sorts before 'a' (97).
                return if (charA.code >= charB.code) 1 else -1
            }
            i++
        }
        return if (a.length == b.length) 0 else if (a.length >= b.length) 1 else -1
    }
}
