/*
 * Supports an alphabetical address index. Section labels come from a string resource, a range
 * check decides whether an initial falls within those labels, and address items are bucketed under
 * an upper-cased initial. The companion functions keep no state of their own. groupByInitial
 * mutates the list and map it is given and returns those same objects.
 */
package mail.address

import android.content.Context
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.AddressItem
import java.util.ArrayList
import java.util.Locale

internal class AddressIndexer {
    companion object {
        val indexerLazy: Lazy<AddressIndexer> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, AddressIndexFactory)
        /**
         * Splits on single spaces; with useTabOrder an extra fixed label is prepended as the first
         * entry.
         */
        fun getIndexLabels(context: Context, useTabOrder: Boolean): Array<String> = context.getString(net.daum.android.mail.R.string.address_index).let {
            (if (useTabOrder) "\uADF8\uB8F9 " + it else it).split(" ".toRegex()).toTypedArray()
        }
        /**
         * Requires a non-empty sections array whose first label is non-empty. Otherwise indexing
         * throws.
         */
        fun isInSection(sections: Array<String>, initial: Char): Boolean {
            // '\u3041'..'\u3094' is the Hiragana range
            return if (sections[0][0] in '\u3041'..'\u3094') {
                if (initial in '\u3041'..'\u3094') true else false
            } else {
                // Bounds the initial between the first label's first char and the first char of
                // the last label that is not "A-Z" or "#". For example, ["B","D","A-Z","#"] with
                // 'C': 'B' <= 'C', and the scan skips "#" and "A-Z" and stops at 'D', so the
                // result is true.
                if (sections[0][0] <= initial) {
                    var c = sections[0][0]
                    for (j in sections.indices.reversed()) {
                        if (sections[j] != "A-Z" && sections[j] != "#") {
                            c = sections[j][0]
                            break
                        }
                    }
                    if (c >= initial) true else false
                } else {
                    false
                }
            }
        }
        /**
         * Keys are appended to initials in first-seen order. A repeated key adds the item to its
         * existing list.
         */
        fun groupByInitial(initials: MutableList<String>, groups: MutableMap<String, ArrayList<AddressItem>>, firstAlphaBet: String, item: AddressItem): Pair<MutableList<String>, MutableMap<String, ArrayList<AddressItem>>> {
            val key: String = firstAlphaBet.uppercase(Locale.getDefault())
            if (initials.contains(key)) {
                groups[key] = (groups[key] ?: arrayListOf()).also { test -> test.add(item) }
            } else {
                initials.add(key)
                groups[key] = arrayListOf(item)
            }
            return initials to groups
        }
    }
}
