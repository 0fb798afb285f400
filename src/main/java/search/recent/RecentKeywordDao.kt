package search.recent

import android.util.Log
import android.content.ContentResolver
import android.content.Context
import android.content.SearchRecentSuggestionsProvider
import android.net.Uri
import android.provider.SearchRecentSuggestions
import app.ui.Logger2
import net.daum.android.mail.search.model.RecentKeywordModel

/**
 * 최근 검색어 저장소
 */ class RecentKeywordDao(val context: Context) : SearchRecentSuggestions(
    context, "net.daum.android.mail.provider.recentSearchKeywordProvider",
    SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES or SearchRecentSuggestionsProvider.DATABASE_MODE_2LINES
) {
    /**
     * The only size ever passed to the superclass trim.
     */
    private val HISTORY_LIMIT = 5

    /**
     * Same authority as the one given to the superclass, so reads here see rows it writes.
     */
    val uri: Uri = Uri.parse(
        "content://net.daum.android.mail.provider.recentSearchKeywordProvider/suggestions"
    )

    /**
     * Cleared after each save and each trim, so its contents never outlive a change to the store.
     */
    var cachedKeywords = ArrayList<RecentKeywordModel>()

    init {
        cachedKeywords.clear()
    }

    fun count(): Int {
        // Asks the provider for a single `count(*)` column instead of loading rows.
        val cursorItem = context.contentResolver.query(
            uri,
            arrayOf("count(*)"), null, null, null
        )
        // A null cursor or one with no first row yields 0; `use` closes the cursor either way.
        return cursorItem?.use {
            if (it.moveToFirst()) {
                it.getInt(0)
            } else {
                0
            }
        } ?: 0
    }

    fun addIfAbsent(history: RecentKeywordModel) {
        var isExist = false
        // In two-line mode, `display1` holds the saved query and `display2` its second line. Both
        // must match, so the same keyword with a different option JSON counts as new.
        val cursor = context.contentResolver.query(
            uri,
            SearchRecentSuggestions.QUERIES_PROJECTION_2LINE,
            "display1=? and display2=?",
            arrayOf<String?>(history.keyword, history.option.toJson()),
            null
        )
        // A null cursor counts as absent, so the keyword is then saved.
        val countQuery = cursor?.use {
            it.moveToFirst() && it.getCount() > 0
        } ?: false
        isExist = countQuery
        // Example: "abc" already stored with the same option JSON logs EXIST and writes nothing.
        if (!isExist) {
            Logger2.printLog(Log.VERBOSE, "RecentKeywordDAO", "ADD $history")
            saveRecentQuery(history.keyword, history.option.toJson())
        } else {
            Logger2.printLog(Log.VERBOSE, "RecentKeywordDAO", "EXIST $history")
        }
    }

    override fun saveRecentQuery(query: String?, queryDisplay: String?) {
        super.saveRecentQuery(query, queryDisplay)
        // Runs after the superclass call, so the cache is emptied even for a duplicate query.
        cachedKeywords.clear()
    }

    // 요청된 개수와 관계없이 HISTORY_LIMIT개까지만 유지한다.
    public override fun truncateHistory(resolver: ContentResolver?, maxEntries: Int) {
        // Made public so outside callers can trim. A request for 0 or for 100 entries still leaves
        // up to 5, and the cache is emptied afterwards.
        super.truncateHistory(resolver, HISTORY_LIMIT)
        cachedKeywords.clear()
    }
}
