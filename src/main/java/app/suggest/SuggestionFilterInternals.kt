package app.suggest

import android.database.Cursor
import android.util.Log
import android.view.View
import android.widget.Filter
import app.actionbar.CursorSuggestionBase

/**
 * Mode 0 of [SuggestionFilter], moved unchanged: the search view's cursor-suggestion filter
 * (SuggestionAdapter / CursorSuggestionBase are AppCompat SearchView internals). Nothing in the
 * program creates it.
 */
public class SuggestionFilterInternals : Filter {
    @JvmField val mode: Int
    @JvmField val source: Any

    override fun convertResultToString(resultValue: Any?): CharSequence {
        return (source as SuggestionAdapter as CursorSuggestionBase).convertToString(resultValue as Cursor)
    }

    override fun performFiltering(constraint: CharSequence?): FilterResults? {
        when (mode) {
            0 -> {
                val sa = (source as SuggestionAdapter)
                val action = sa as CursorSuggestionBase
                var query = ""
                if (constraint != null)
                    query = constraint.toString()
                var cursor: Cursor? = null

                val searchable = action.searchable

                // Query only while the anchor view and its window are visible.
                val view: View = action.anchorView
                if (view.getVisibility() == View.VISIBLE && view.getWindowVisibility() == View.VISIBLE) {
                    try {
                        cursor = action.runQuery(searchable, query)
                        // Reading the count fills the cursor window here
                        cursor?.getCount()
                    } catch (e: RuntimeException) {
                        Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e)
                        cursor = null
                    }
                }
                // A hidden anchor view or a failed query both produce count 0 with null values.
                // publishResults then keeps the current cursor.
                val results = FilterResults()
                if (cursor != null) {
                    results.count = cursor.getCount()
                    results.values = cursor
                } else {
                    results.count = 0
                    results.values = null
                }
                return results
            }

            else -> return null
        }
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        when (mode) {
            0 -> (source as SuggestionAdapter).apply {
                val oldCursor = (this as BaseCursorAdapter).cursor

                // A cursor is swapped in only when it is new. Passing the current cursor again or
                // null values leaves the adapter as it is.
                if (results!!.values != null && results.values !== oldCursor) {
                    (this as CursorSuggestionBase).changeCursor(results.values as Cursor)
                }
            }

            else -> {}
        }
    }

    /**
     * A SuggestionAdapter is always filtered as mode 0.
     */
    constructor(adapter: SuggestionAdapter) : super() {
        mode = 0
        source = adapter
    }
}
