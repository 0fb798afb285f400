/*
 * Reacts to one of three search-history streams, chosen by kind, by refreshing or by clearing and
 * hiding the suggestion layout of the given history view.
 */
package app.search.ui

import android.view.View
import net.daum.android.mail.search.model.KeywordModel
import net.daum.android.mail.search.view.SearchHistoryView
import search.SearchState

internal class HistoryViewUpdater(private val historyView: SearchHistoryView, private val kind: Int): (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val keywordModel = value as KeywordModel?
                if (keywordModel!!.keyword.length == 0 && historyView.shouldShowSuggestions()) {
                    historyView.refreshSuggestions()
                } else {
                    historyView.suggestLayout.removeAllViews()
                    historyView.suggestLayout.setVisibility(View.GONE)
                }
            }
            // Once a search has produced its data, any visible suggestions are cleared.
            1 -> if ((value as SearchState?) == SearchState.DATA_STREAM_SEARCHED && historyView.suggestLayout.getVisibility() == View.VISIBLE) {
                historyView.suggestLayout.removeAllViews()
                historyView.suggestLayout.setVisibility(View.GONE)
            }
            else -> if ((value as Int?) == 0 && historyView.suggestLayout.getVisibility() == View.VISIBLE) {
                historyView.suggestLayout.removeAllViews()
                historyView.suggestLayout.setVisibility(View.GONE)
            }
        }
    }
}
