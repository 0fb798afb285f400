/*
 * Serves as one shared function object that either passes a value through unchanged or logs it as
 * an error under a fixed tag and location picked by kind. The companion holds one instance per
 * kind, so stream subscribers can reuse them. Kind 0 is the pass-through, and kinds 1 to 10 map to
 * their own branches in logError. Kind 11, like any other unlisted number, falls to the toolbar
 * branch.
 */
package app.search.ui

import app.ui.Logger2

internal class ErrorLogger(private val kind: Int): (Any) -> Any {

    /**
     * Kinds with no branch of their own, 11 included, all log under the toolbar tag.
     */
    fun logError(e: Throwable) {
        when (kind) {
            1 -> Logger2.error("SearchErrorView", "bindViewModel", e)
            2 -> Logger2.error("SearchHistoryView", "SearchHistoryView#bindViewModel#searchKeyword", e)
            3 -> Logger2.error("SearchHistoryView", "SearchHistoryView#bindViewModel#dataAbsenceStream", e)
            4 -> Logger2.error("SearchHistoryView", "SearchHistoryView#bindViewModel#recentKeywordStream", e)
            5 -> Logger2.error("SearchListView", "SearchListView#bindViewModel#dataAbsenceStream", e)
            6 -> Logger2.error("SearchListView", "SearchListView#bindViewModel#list", e)
            7 -> Logger2.error("SearchListView", "SearchListView#bindViewModel#", e)
            8 -> Logger2.error("SearchListView", "SearchListView#bindViewModel#searchKeyword", e)
            9 -> Logger2.error("SearchListView", "SearchListView#bindViewModel#cinnamonSearchProgressStream", e)
            10 -> Logger2.error("BaseView", "optionView#bindViewModel#searchOption", e)
            else -> Logger2.error("SearchToolBarView", "toolbar#bindViewModel#checkedSet", e)
        }
    }

    /**
     * For kind 0 the value comes back unchanged. For every other kind the value must be a
     * Throwable, or the cast throws ClassCastException, and the result is the Unit returned by
     * logError.
     */
    override fun invoke(value: Any): Any {
        return if (kind == 0) {
            value
        } else {
            logError(value as Throwable)
        }
    }

    companion object {
        /**
         * The pass-through instance, which never logs.
         */
        val IDENTITY: ErrorLogger = ErrorLogger(0)
        val ERROR_VIEW: ErrorLogger = ErrorLogger(1)
        val HISTORY_SEARCH_KEYWORD: ErrorLogger = ErrorLogger(2)
        val HISTORY_DATA_ABSENCE: ErrorLogger = ErrorLogger(3)
        val HISTORY_RECENT_KEYWORD: ErrorLogger = ErrorLogger(4)
        val LIST_DATA_ABSENCE: ErrorLogger = ErrorLogger(5)
        val LIST_ITEMS: ErrorLogger = ErrorLogger(6)
        val LIST_EMPTY: ErrorLogger = ErrorLogger(7)
        val LIST_SEARCH_KEYWORD: ErrorLogger = ErrorLogger(8)
        val LIST_SEARCH_PROGRESS: ErrorLogger = ErrorLogger(9)
        val OPTION_SEARCH: ErrorLogger = ErrorLogger(10)
        val TOOLBAR_CHECKED: ErrorLogger = ErrorLogger(11)
    }
}
