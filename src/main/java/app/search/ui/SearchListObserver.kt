/*
 * Reacts to values pushed into a search list view, with the constructor's kind choosing how each
 * value is read: 0 is the result list, 1 the search option, 2 the keyword, 3 search progress, and
 * any other kind a SearchState. Each branch casts the untyped value and then updates the view's
 * recycler, adapter or progress row. One instance must only be fed values of the type its kind
 * expects, or the cast throws.
 */
package app.search.ui

import android.util.Log
import net.daum.android.mail.legacy.model.SMessage
import android.view.View
import app.ui.Logger2
import app.ui.MailStringUtils
import net.daum.android.mail.R
import net.daum.android.mail.search.model.KeywordModel
import net.daum.android.mail.search.model.MailSearchProgress
import net.daum.android.mail.search.model.SearchOptionModel
import net.daum.android.mail.search.view.SearchListView
import search.SearchState

class SearchListObserver(private val listView: SearchListView, private val kind: Int) : (Any?) -> Unit {
  override fun invoke(value: Any?) {
    when (kind) {
      0 -> {
        @Suppress("UNCHECKED_CAST")
        value as List<SMessage>
        Logger2.printLog(Log.VERBOSE, "SearchListView", "[cinnamon search] when list changed ${value.size}")
        // An empty list hides the recycler instead of showing it empty. The list is stored on both
        // the view and the adapter so the two stay in step.
        listView.recyclerView.visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
        listView.items = value
        listView.adapter.let {
          it.items = value
          it.notifyDataSetChanged()
        }
      }
      1 -> {
        value as SearchOptionModel
        Logger2.printLog(Log.VERBOSE, "SearchListView", "[cinnamon search] when option changed $value")
        listView.adapter.flags = value.option
      }
      2 -> {
        value as KeywordModel

        Logger2.printLog(Log.VERBOSE, "SearchListView", "[cinnamon search] when keyword changed ${value.keyword}")

        // An empty keyword clears the adapter's items and hides the list. Otherwise only the
        // trimmed highlight text is set, and the items are left for the list branch to replace.
        if (value.keyword.isEmpty()) {
          listView.adapter.let {
            it.items = arrayListOf()
            it.notifyDataSetChanged()
          }
          listView.recyclerView.visibility = View.GONE
        }
        else {
          listView.adapter.searchText = value.keyword.trim()
        }

      }
      3 -> {
        value as MailSearchProgress
        Logger2.printLog(Log.VERBOSE, "SearchListView", "[cinnamon search] progress ${value.searchedCount} / ${value.totalCount}")
        // A searchedCount of -1 hides the progress row. Any other count shows it, and the bar is
        // switched to indeterminate only when the row was hidden.
        if (value.searchedCount == -1) {
          listView.progressLayout.visibility = View.GONE
        }
        else {
          if (listView.progressLayout.visibility == View.GONE) {
            listView.progressView.isIndeterminate = true
            listView.progressLayout.visibility = View.VISIBLE
          }
          listView.viewModel.let { vm ->
            val textView = listView.progressText
            val activity = listView.activity
            // Before anything is counted (0 of 0) only the folder label shows. Otherwise a count
            // follows: 40 searched of 123 gives "(40 / 123)", and a total of 0 gives "(40)".
            if (value.searchedCount == 0 && value.totalCount == 0L) {
              textView.text = MailStringUtils.getTemplateSpanned(
                  activity, R.string.search_from_folder, value.option.getTargetFolder(activity, vm.account).displayName).toString()
            }
            else {
              // (123 / 123)
              textView.text = "${MailStringUtils.getTemplateSpanned(activity, R.string.search_from_folder, value.option.getTargetFolder(activity, vm.account).displayName)} (${value.searchedCount}${
                if (
                    value.totalCount > 0) " / ${value.totalCount})" else ")"}"
            }
          }
        }
      }
      else -> {
        // Every state except DATA_STREAM_SEARCHED clears the adapter's items, but the recycler's
        // visibility is left as it is.
        if ((value as SearchState) != SearchState.DATA_STREAM_SEARCHED) {
          listView.adapter.let {
            it.items = arrayListOf()
            it.notifyDataSetChanged()
          }
        }
      }
    }
  }
}
