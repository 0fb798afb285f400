package net.daum.android.mail.search.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.rahatarmanahmed.cpv.CircularProgressView
import app.uri.DaumMailUris
import mail.sync4.MailHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import listener.LongClickListener
import listener.StarChangeListener
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.search.SearchActivity
import rxutil.CombineFunction
import app.folder.RxHelper
import search.SearchResultAdapter
import search.SearchPipelineFunction
import io.reactivex.Flowable
import search.SearchViewModel
import search.Function1Consumer
import search.SearchStateHandler
import app.search.ui.ErrorLogger
import app.search.ui.SearchListClickListener
import app.search.ui.SearchListObserver
import app.executor.MailThreadPool
import app.dialog2.SelectedMessages

/**
 * Binds the search result list. The selection lives in the shared SelectedMessages.holder.value store, and every change
 * is followed by publishing it to selectedMessagesSubject and redrawing all rows.
 */
class SearchListView(activity: SearchActivity, val viewModel: SearchViewModel) : BaseView(activity) {
    val activity  = activity
    val recyclerView: RecyclerView = activity.binding.searchListview // 리스트뷰
    val progressLayout: ConstraintLayout = activity.binding.searchProgressLayout // 로딩레이아웃
    val cancelView: ImageView = activity.binding.cinnamonSearchCancel // 취소버튼
    val progressView: CircularProgressView = activity.binding.progress
    val progressText: TextView = activity.binding.progressText
    val adapter : SearchResultAdapter
    var items: List<SMessage> = emptyList()

    init {
        val list = ArrayList<SMessage>()

        // The adapter starts with an empty list. The target folder is read once, here, at
        // construction.
        adapter = SearchResultAdapter(activity, list, viewModel.optionModel.getTargetFolder(viewModel.getAppContext(), viewModel.account))
    }

    override fun bindViewModel() {
        cancelView.setOnClickListener(activity)

        // The int argument picks the callback, so 0 and 1 on SearchListClickListener are different
        // handlers.
        adapter.onClickListener = SearchListClickListener(this, 0)
        adapter.onStarChangeListener = StarChangeListener(this, 1)
        adapter.onItemClickListener = SearchListClickListener(this, 1)
        adapter.onItemLongClickListener = LongClickListener(this, 2)

        recyclerView.adapter = adapter

        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        recyclerView.layoutManager = linearLayoutManager
    }

    // 뷰 태그에 담긴 메일의 선택 상태를 토글
    fun toggleMessageChecked(view: View) {
        val message = view.tag as? SMessage

        if (message != null) {
            // A selected message is removed. An unselected one is added only while the count stays
            // within DaumMailUris.maxMessages; otherwise a toast is shown and the selection is unchanged.
            if (SelectedMessages.holder.value.contains(message)) {
                SelectedMessages.holder.value.remove(message)
            } else {
                if (SelectedMessages.holder.value.selected.size + 1 > DaumMailUris.maxMessages) {
                    val toast = MailHelper.makeToastFromResId(R.string.toast_exceed_max_list_size)
                    toast.show()
                } else {
                    SelectedMessages.holder.value.add(message)
                }
            }
        }

        // Published even when nothing changed (no SMessage tag, or the cap was hit), so
        // subscribers always receive the current selection.
        val selectedMessages = SelectedMessages.holder.value.copyList()

        viewModel.selectedMessagesSubject.onNext(selectedMessages)
        adapter.notifyDataSetChanged()
    }

    fun selectAll(isLongClick: Boolean) {
        if(isLongClick) {
            if(items.isNotEmpty()) {
                // 전체 선택
                MailHelper.getTaskManager().sendEvent(activity, "툴바_검색_전체선택")

                // The toast warns once when not all rows fit, but the loop still adds rows until
                // the cap. With N already selected, at most maxMessages - N rows get added.
                val plusCount = items.size
                if (SelectedMessages.holder.value.selected.size + plusCount > DaumMailUris.maxMessages) {
                    val toast = MailHelper.makeToastFromResId(R.string.toast_exceed_max_list_size)
                    toast.show()
                }

                for (message in items) {
                    if (SelectedMessages.holder.value.selected.size < DaumMailUris.maxMessages) {
                        SelectedMessages.holder.value.add(message)
                    }
                }
            }

        } else {
            // 전체 해제
            MailHelper.getTaskManager().sendEvent(activity, "툴바_검색_전체해제")

            // Clears the whole store, including messages not in the current items.
            SelectedMessages.holder.value.clear()
        }
        val selectedMessages = SelectedMessages.holder.value.copyList()

        viewModel.selectedMessagesSubject.onNext(selectedMessages)
        adapter.notifyDataSetChanged()
    }

    override fun onEvent(disposables: CompositeDisposable) {
        // combineLatest emits only after keyword, option, range and the refresh flag have each
        // emitted at least once. The keyword state check (an empty keyword publishes "no search
        // keyword") runs before distinctUntilChanged, so it fires even for repeated keywords. LATEST keeps only the newest combination while downstream is busy, and
        // switchMap drops a search still in flight when a newer one arrives.
        disposables.add(Observable.combineLatest(
                viewModel.keywordSubject.doOnNext(Function1Consumer(1, SearchStateHandler(viewModel, 1))).distinctUntilChanged(),
                viewModel.optionSubject,
                viewModel.rangeSubject,
                viewModel.loadingSubject,
                CombineFunction(viewModel, 14))
            .toFlowable(BackpressureStrategy.LATEST)
            .switchMap { SearchPipelineFunction(viewModel).invoke(it) as Flowable<List<SMessage>> }
            .compose(RxHelper.fromScheduler(Schedulers.from(MailThreadPool.pool)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SearchListObserver(this, 0), ErrorLogger.LIST_ITEMS))

        disposables.add(viewModel.optionSubject.subscribe(SearchListObserver(this, 1), ErrorLogger.LIST_EMPTY))

        disposables.add(viewModel.keywordSubject.subscribe(SearchListObserver(this, 2), ErrorLogger.LIST_SEARCH_KEYWORD))

        // Progress updates are delivered on the main thread.
        disposables.add(viewModel.progressSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(SearchListObserver(this, 3), ErrorLogger.LIST_SEARCH_PROGRESS))

        disposables.add(viewModel.resultSubject.compose(RxHelper.applyScheduler()).subscribe(SearchListObserver(this, 4), ErrorLogger.LIST_DATA_ABSENCE))
    }

    override fun run() {}
}
