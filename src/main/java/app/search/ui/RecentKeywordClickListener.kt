/*
 * Handles clicks on one recent-keyword entry of the history view. Action 0 deletes the entry from
 * the in-memory cache and the content provider, then republishes the count and rebuilds
 * suggestions. Any other action restores the entry's folder and option on the shared option model
 * and puts its keyword back into the search input.
 */
package app.search.ui

import android.view.View
import app.result.TiaraAnalytics
import net.daum.android.mail.search.model.RecentKeywordModel
import net.daum.android.mail.search.view.SearchHistoryView

internal class RecentKeywordClickListener(private val historyView: SearchHistoryView, private val item: RecentKeywordModel, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                val viewModel = historyView.viewModel
                val store = viewModel.recentKeywordStore
                // The cache is updated before the provider delete, so the suggestions rebuilt
                // below no longer include this entry.
                store.cachedKeywords.remove(item)
                val uri = store.uri
                val context = store.context
                // Stored rows are deleted by id when known, otherwise by keyword and option
                if (item.rowId != -1) {
                    context.contentResolver.delete(uri, "_id=?", arrayOf(item.rowId.toString()))
                } else {
                    context.contentResolver.delete(uri, "display1=? and display2=?",
                        arrayOf(item.keyword, item.option.toJson()))
                }
                // The count is read after the delete, so subscribers of countSubject see the
                // smaller number.
                viewModel.countSubject.onNext(store.count())
                historyView.refreshSuggestions()
            }
            else -> {
                TiaraAnalytics.shared.value.sendEvent(historyView.activity, "히스토리_선택")
                val folderId = item.option.searchFolderId
                val model = historyView.viewModel.optionModel
                // The folder is published before the option, and each change goes out as its own
                // onNext on the same model object.
                model.searchFolderId = folderId
                historyView.viewModel.optionSubject.onNext(model)
                // Only option values 1, 2, 4, 8 and 16 are kept. Any other value, for example 0 or
                // 3, becomes 4096.
                val option = if (item.option.option != 1 && item.option.option != 2
                        && item.option.option
                        != 4 && item.option.option != 8 && item.option.option != 16) {
                    4096
                } else {
                    item.option.option
                }
                val model1 = historyView.viewModel.optionModel
                model1.changeOption(option)
                historyView.viewModel.optionSubject.onNext(model1)
                val searchInput = historyView.activity.keywordView.searchInput
                val keyword = item.keyword
                searchInput.setText(keyword)
                // Puts the cursor after the keyword; for example, a five-letter keyword puts it at
                // position 5.
                searchInput.setSelection(keyword.length)
            }
        }
    }
}
