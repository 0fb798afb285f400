/*
 * Handles clicks in the search keyword bar: action 0 clears the keyword, and any other action acts
 * as a back press.
 */
package app.search.ui

import android.view.View
import app.result.TiaraAnalytics
import net.daum.android.mail.search.view.SearchKeywordView

internal class KeywordViewClickListener(private val keywordView: SearchKeywordView, private val action: Int): View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                TiaraAnalytics.shared.value.sendEvent(keywordView.activity, "검색_키워드삭제")
                val searchTask = keywordView.viewModel.searchTask
                // The running search, if there is one, is cancelled with interruption before the
                // input is emptied and focused for a new keyword.
                searchTask?.cancel(true)
                keywordView.searchInput.setText("")
                keywordView.searchInput.requestFocus()
            }
            else -> keywordView.activity.handleOnBackPress()
        }
    }
}
