/*
 * Builds the search list toolbar and ties it to the selection. bindViewModel inflates one toolbar
 * item per action id, installs them and sends every toolbar click through a single dispatching
 * listener. onEvent subscribes to the view model's selected-message stream so the toolbar can
 * follow selection changes. On destroy, the helper built with the view model's search folder
 * clears the selection.
 */
package net.daum.android.mail.search.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.listener.DispatchingClickListener
import io.reactivex.disposables.CompositeDisposable
import app.dialog2.ListActionHelper
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.common.ui.toolbar.view.CustomToolbar
import net.daum.android.mail.common.ui.toolbar.view.ToolbarItem
import net.daum.android.mail.search.SearchActivity
import app.download4.ActionLambda
import search.SearchViewModel
import app.search.ui.ErrorLogger
import decorator.ToolbarItemDecorator

class SearchToolBarView(activity: SearchActivity, val viewModel: SearchViewModel) : BaseView(activity) {
    val activity  = activity
    val presenter = ListActionHelper(activity, viewModel, viewModel.searchFolder)
    val toolbar: CustomToolbar = activity.binding.searchListToolbar // 상단 툴바
    val anchorView: View = activity.binding.checkedAnchorView // 더보기 dropdown 메뉴가 나타나는 위치 view
    val checkedTitleLayout: LinearLayout = activity.binding.searchTitleChecked // 선택된 메일 레이아웃
    val checkedNumber: TextView = activity.binding.searchListCheckedNumber // 선택된 메일 수

    override fun bindViewModel() {
        // The order of these ids sets the order of the items in the toolbar.
        val map = intArrayOf(R.id.toolbar_check_all, R.id.toolbar_trash, R.id.toolbar_archive, R.id.toolbar_read, R.id.toolbar_unread, R.id.toolbar_move, R.id.toolbar_spam)

        val itemList = ArrayList<ToolbarItem>()

        for (item in map) {
            // Each id gets a newly inflated item with no parent, which is then decorated for that
            // id.
            val toolbarItem = View.inflate(activity, R.layout.toolbar_item, null) as ToolbarItem
            ToolbarItemDecorator.decorateToolbarItem(activity, item, toolbarItem)
            itemList.add(toolbarItem)
        }

        // The items must be assigned before rebuildLayout so the rebuilt layout includes them.
        toolbar.allItems = itemList

        toolbar.rebuildLayout()

        toolbar.setOnClickListener(DispatchingClickListener(this, 28))

        toolbar.setAnchor(anchorView)
    }

    override fun onEvent(disposables: CompositeDisposable) {
        // Errors on the selection stream go to ErrorLogger.TOOLBAR_CHECKED.
        disposables.add(viewModel.selectedMessagesSubject.subscribe(ActionLambda(this, 12), ErrorLogger.TOOLBAR_CHECKED))
    }

    override fun run() {}

    /**
     * The base teardown runs first, and then the selection held through the helper is cleared.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        presenter.clearSelection()
    }

}
