/*
 * Models a paged list as pages of loaded items with placeholder counts on both sides, keeping a
 * running item total. getPageAt maps a presented position (placeholders included) to a page and
 * offset, while getItem works on positions among loaded items only. removePagesIn drops whole
 * pages whose offsets fall in a range and reports how many items went with them.
 */
package app.paging

class PageList {
    companion object {
        val EMPTY = PageList(InsertEvent.EMPTY)
    }

    val pages: MutableList<Page>
    var itemCount: Int
    var placeholdersBefore: Int
    var placeholdersAfter: Int

    constructor(placeholdersBefore: Int, placeholdersAfter: Int, pages: List<Page>) {
        // The pages are copied into a mutable list so removePagesIn can change them without
        // touching the caller's list.
        this.pages = pages.toMutableList()
        itemCount = pages.sumOf { it.items.size }
        this.placeholdersBefore = placeholdersBefore
        this.placeholdersAfter = placeholdersAfter
    }

    constructor(insertEvent: InsertEvent) : this(
        insertEvent.placeholdersBefore,
        insertEvent.placeholdersAfter,
        insertEvent.pages
    )

    // Locates the page holding the presented position i and the offset inside it
    fun getPageAt(i: Int): PageWindow {
        var positionOfIndex = 0
        var indexInPage = i - placeholdersBefore
        // The loop stops at the last page, so positions past the loaded items land on that page
        // with an offset beyond its size. Example: 2 placeholders before, pages of 3 and 4 items,
        // 1 after (size 10), i = 6 gives indexInPage 4, then 1 on the second page; the items-after
        // value is 10 - 6 - 1 - 1 = 2.
        while (positionOfIndex < pages.lastIndex) {
            val pageSize = pages[positionOfIndex].items.size
            if (indexInPage < pageSize) break
            indexInPage -= pageSize
            positionOfIndex++
        }
        val page = pages[positionOfIndex]
        return PageWindow(
            page.pageIndex,
            indexInPage,
            i - placeholdersBefore,
            getSize() - i - placeholdersAfter - 1,
            pages.first().pageOffsets.minOrNull()!!,
            pages.last().pageOffsets.maxOrNull()!!,
        )
    }

    fun removePagesIn(range: IntRange): Int {
        var removed = 0
        val iterator = pages.iterator()
        while (iterator.hasNext()) {
            val page = iterator.next()
            // A page is removed if any of its offsets falls in the range; the return value is the
            // sum of the removed pages' item counts.
            if (page.pageOffsets.any { it in range }) {
                removed += page.items.size
                iterator.remove()
            }
        }
        return removed
    }

    /**
     * i counts loaded items only, without leading placeholders. Example: pages of 3 and 4 items, i
     * = 5 skips the first page and returns item 2 of the second; i at or past itemCount throws.
     */
    fun getItem(i: Int): Any? {
        var localIndex = i
        val size = pages.size
        var pageIndex2 = 0
        while (pageIndex2 < size) {
            val item = pages[pageIndex2]
            val nextIndex = item.items.size
            if (nextIndex > localIndex) {
                break
            }
            localIndex -= nextIndex
            pageIndex2 += 1
        }
        return pages[pageIndex2].items[localIndex]
    }

    fun getSize(): Int = placeholdersBefore + itemCount + placeholdersAfter

    override fun toString(): String {
        val items = (0 until itemCount).map { getItem(it) }
        return "[($placeholdersBefore placeholders), " +
                items.joinToString() +
                ", ($placeholdersAfter placeholders)]"
    }
}
