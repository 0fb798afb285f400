/*
 * Connects the search option controls to the view model: the folder box, the option box and the
 * detail button. bindViewModel registers the box listeners before pushing the stored folder id and
 * option into the boxes. The order matters because setOption reports an out-of-range option's
 * reset to 4096 through the box listener, and this way that report reaches the observer. onEvent
 * then keeps this view following the view model's option stream.
 */
package net.daum.android.mail.search.view

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.listener.DispatchingClickListener
import io.reactivex.disposables.CompositeDisposable
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.search.SearchActivity
import app.download4.ActionLambda
import search.SearchViewModel
import app.search.ui.ErrorLogger
import app.search.ui.SearchOptionFolderObserver

class SearchOptionView(activity: SearchActivity, val viewModel: SearchViewModel) : BaseView(activity) {
    val activity  = activity
    val detailButton: TextView = activity.binding.searchDetailBtn // 상세 레이아웃 오픈버튼
    val folderSelectBox: SearchFolderSelectBox = activity.binding.searchFolderSelectbox //폴더 셀렉트 박스
    val optionSelectBox: SearchOptionSelectBox = activity.binding.searchOptionSelectbox //통합 셀렉트 박스
    val optionLayout: RelativeLayout = activity.binding.searchOptionLayout // 상세 레이아웃
    var state: Int = 0

    override fun bindViewModel() {
        folderSelectBox.setOnSelectListener(SearchOptionFolderObserver(this, 0))
        optionSelectBox.setOnSelectListener(SearchOptionFolderObserver(this, 1))

        detailButton.setOnClickListener(DispatchingClickListener(this, 27))

        folderSelectBox.setFolderId(viewModel.optionModel.searchFolderId)

        optionSelectBox.setOption(viewModel.optionModel.option)
    }

    /**
     * Hides the detail layout and updates the button's color and accessibility description, then
     * refreshes the recent-search suggestions in the activity's history view.
     */
    fun collapse() {
        optionLayout.visibility = View.GONE
        detailButton.setTextColor(-0x99999a)
        detailButton.setContentDescription(activity.getString(R.string.accessibility_search_expand_detail_layout))

        // 최근 검색어 리프레쉬
        activity.historyView.refreshSuggestions()
    }

    override fun onEvent(disposables: CompositeDisposable) {
        // Added to the shared disposables so the option subscription ends when they are cleared;
        // any error goes to ErrorLogger.OPTION_SEARCH.
        disposables.add(
                viewModel.optionSubject.subscribe(ActionLambda(this, 11), ErrorLogger.OPTION_SEARCH)
        )
    }

    override fun run() {}
}
