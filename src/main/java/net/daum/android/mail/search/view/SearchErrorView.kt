/*
 * Shows the search's empty-result notice and the web-search button, based on the view model's
 * search state. onEvent combines the result-state stream with the count stream, keeps only the
 * state, stores it on the main thread and calls updateErrorView. SearchHistoryView also calls
 * updateErrorView after rebuilding its suggestions. The notice stays hidden while the history
 * view's suggestion list is visible, so the two take turns using the same screen area.
 */
package net.daum.android.mail.search.view

import android.view.View
import androidx.datastore.preferences.protobuf.CutoutUtils
import io.reactivex.disposables.CompositeDisposable
import app.base.LayoutVisibilityListener
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.search.SearchActivity
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.android.schedulers.AndroidSchedulers
import search.SearchState
import search.SearchViewModel

class SearchErrorView(
    private val activity: SearchActivity,
    private val viewModel: SearchViewModel,
) : BaseView(activity) {
    /**
     * Last state received from the view model. It starts in the no-keyword case, so an update
     * before any emission shows the enter-a-keyword text.
     */
    private var state: SearchState = SearchState.DATA_STREAM_NO_SEARCH_KEYWORD

    private val webButtonLayout = activity.binding.searchResultWebBtn
    private val errorLayout = activity.binding.messageListError
    private val errorText = activity.binding.messageListErrorText
    private val keyboardWatcher = activity.binding.keyboardWatcher


    override fun bindViewModel() {
        webButtonLayout.setOnClickListener(activity)
    }

    fun updateErrorView() {
        // Relies on SearchState's ordering: every state ranked below DATA_STREAM_SEARCHED counts
        // as having no results.
        val isResultEmpty = state < SearchState.DATA_STREAM_SEARCHED
        if (isResultEmpty && activity.historyView.suggestLayout.visibility != View.VISIBLE) {
            val resId: Int

            if (state == SearchState.DATA_STREAM_NO_SEARCH_KEYWORD) {
                webButtonLayout.visibility = View.GONE
                resId = R.string.nodata_search_input_keyword

            } else {
                resId = R.string.nodata_search

                // After a search with no results, the web-search button shows only for accounts
                // where isIncomingCinnamon is true.
                if (viewModel.account.isIncomingCinnamon) {
                    webButtonLayout.visibility = View.VISIBLE
                } else {
                    webButtonLayout.visibility = View.GONE
                }
            }

            errorLayout.visibility = View.VISIBLE
            errorText.text = activity.getText(resId)

            // The layout listener is attached to the keyboard watcher only when the activity check passes
            val baseContext = activity.baseContext
            if (CutoutUtils.followsKeyboardItself(activity)) {
                activity.addLayoutListener(
                    keyboardWatcher,
                    LayoutVisibilityListener(
                        errorLayout,
                        1,
                        baseContext,
                    )
                )
            }
        } else {
            errorLayout.visibility = View.GONE
        }
    }

    override fun onEvent(disposables: CompositeDisposable) {
        // combineLatest emits only after both subjects have emitted once. After that, each new
        // count re-runs the update with the latest state, even when the state itself has not
        // changed.
        Observable.combineLatest(
            viewModel.resultSubject.distinctUntilChanged(),
            viewModel.countSubject,
            BiFunction<SearchState, Int, Pair<SearchState, Int>> { state, count -> state to count }
        )
            .map { (state, _) -> state }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    state = it
                    updateErrorView()
                },
                { it.printStackTrace() }
            ).let {
                disposables.add(it)
            }


    }

    override fun run() {

    }
}
