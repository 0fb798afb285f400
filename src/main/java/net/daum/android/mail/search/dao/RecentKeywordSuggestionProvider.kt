/*
 * Registers a recent-search suggestion provider under a fixed authority, saving each query with a
 * second display line.
 */
package net.daum.android.mail.search.dao

import android.content.SearchRecentSuggestionsProvider

class RecentKeywordSuggestionProvider : SearchRecentSuggestionsProvider() {

    init {
        setupSuggestions(
            "net.daum.android.mail.provider.recentSearchKeywordProvider",
            DATABASE_MODE_QUERIES or DATABASE_MODE_2LINES
        )
    }
}
