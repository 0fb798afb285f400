/*
 * Binds a message-list fragment's views to its MailListViewModel and turns list gestures and sync
 * callbacks into view-model requests. The constructor wires the RecyclerView, paging on scroll,
 * swipe handling and pull-to-refresh, then asks for the first 20 rows. onEvent subscribes handlers
 * to the view model's Rx streams and adds each subscription to the given CompositeDisposable. The
 * SyncListener callbacks filter events by account and folder, then reload the list or update
 * folder counts. Selection lives in the shared SelectedMessages.holder, capped at
 * DaumMailUris.maxMessages; every change to it redraws the list and publishes a copy to the view
 * model.
 */
package net.daum.android.mail.list.view

import android.util.Log
import app.dialog2.ListActionHelper
import app.dialog2.SelectedMessages
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.paging.ActionLambda
import app.uri.DaumMailUris
import app.dao.MessageDao
import app.dao.ThreadMessageDao
import app.update.EnvManager
import app.sync.request.SyncEvent
import app.folder.AppExecutor
import app.folder2.SFolderFactory
import app.mail.sync.SyncCallbackWrapper
import mail.sync4.MailHelper
import listener.ErrorHandler
import listener.LongClickListener
import listener.MailListClickListener
import listener.MailListViewHandler
import listener.SwipeActionReference
import listener.StarChangeListener
import app.ui.Logger2
import app.holder.MailListAdapter
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder
import net.daum.android.mail.legacy.model.folder.ArchiveFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import app.preference.PreferenceUtils
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder
import net.daum.android.mail.list.BaseMessageListFragment
import net.daum.android.mail.list.MailListViewModel
import app.fragment.PagerEvent
import mail.sync.SyncResultCode
import app.base.ActivityState
import app.mail2.SwipeActionCallback
import app.mail.sync.SyncListener
import app.mail.sync.UISyncManager
import app.result.TiaraAnalytics
import app.util2.ViewUtils
import app.util3.MailUtils
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.disposables.Disposable

class MailListView(
    override val fragment: BaseMessageListFragment,
    val viewModel: MailListViewModel,
) : BaseView(fragment), SyncListener {
    // ▼ ViewBinding에서 꺼내오던 프로퍼티들
    val messageListView: RecyclerView
    val errorLayout: RelativeLayout
    val refreshLayout: SwipeRefreshLayout
    val footerLoading: LinearLayout
    val topButton: ImageView

    val account: Account
    val actionHelper: ListActionHelper
    lateinit var adapter: MailListAdapter
    val layoutManager: LinearLayoutManager

    /**
     * Read only by toggleSelection, which uses it to pick the label for the edit-entry tracking
     * event.
     */
    var longClickMode: Boolean = false
    var selectedCount = 0
    var pendingRefresh = false

    init {
        // The !! throws if the fragment's binding is null, so this view can only be built while
        // the fragment's view exists.
        val binding = fragment.binding!!
        messageListView = binding.messageListview
        errorLayout = binding.messageListError
        refreshLayout = binding.messageRefreshWrap
        footerLoading = binding.listFooterLoading
        binding.messageListGuide
        binding.guideCloseButton
        topButton = binding.listTop
        account = viewModel.account
        actionHelper = ListActionHelper(baseActivity, viewModel, fragment.folder)

        // RecyclerView 세팅
        adapter = MailListAdapter(fragment, viewModel.messageList.toMutableList(), fragment.folder).apply {
            onRowClickListener = MailListClickListener(this@MailListView, 0)
            onRowLongClickListener = LongClickListener(this@MailListView, 0)
            onAttachClickListener = MailListClickListener(this@MailListView, 1)
            starListener = StarChangeListener(this@MailListView, 0)
            onMoreClickListener = MailListClickListener(this@MailListView, 2)
        }
        layoutManager = LinearLayoutManager(appContext)
        messageListView.layoutManager = layoutManager
        messageListView.adapter = adapter
        // With no item animator, the notifyDataSetChanged calls in refreshList redraw rows without
        // change animations.
        messageListView.itemAnimator = null
        messageListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Reaching the footer row while more messages remain asks for the next 20 rows;
                // the view model ignores a request while the same one still runs.
                if (dy > 0 && adapter.showFooter && layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1 && hasMoreMessages()) {
                    // The request size grows with what is loaded, e.g. 40 loaded rows ask for 60.
                    viewModel.syncAllMessages(fragment, fragment.folder, 0, viewModel.messageList.size + 20, false)
                }
            }
        })

        //리스너 추가
        val swipeCallback = SwipeActionCallback(this, adapter, appContext, SwipeActionReference(this))
        val itemTouchHelper = ItemTouchHelper(swipeCallback)
        // Attaching the helper is what lets the swipe callback see swipe gestures on this
        // RecyclerView's rows.
        itemTouchHelper.attachToRecyclerView(messageListView)

        // 초기 로딩
        footerLoading.visibility = View.VISIBLE
        viewModel.syncAllMessages(fragment, fragment.folder, 0, 20, true)

        refreshLayout.setColorSchemeColors(-63863832)
        // The refresh spinner started by this gesture is stopped in finishRefresh.
        refreshLayout.setOnRefreshListener { onRefresh() }

    }

    fun onRefresh() {
        if (fragment.folder is DaumSentNotiFolder) {
            // The page is at least 20 rows and never smaller than what is already shown, e.g. 57
            // loaded rows reload as 57, 0 as 20. This folder syncs all messages rather than the
            // current folder from the server.
            viewModel.syncAllMessages(fragment, fragment.folder, 0, viewModel.messageList.size.coerceAtLeast(20), false)
        } else {
            // Other folders reload from local storage with the same row count instead of syncing
            // from the server.
            viewModel.syncLocal(fragment, fragment.folder, 0, viewModel.messageList.size.coerceAtLeast(20), ActionLambda(this, 11))
        }
    }

    /**
     * 리프레쉬 종료 후 처리
     */
    fun finishRefresh() {
        mail.widget.LoadingDialog.dismissSafely()
        refreshLayout.isRefreshing = false
        footerLoading.setVisibility(View.GONE)
        // The scroll listener needs showFooter to be true, so clearing it stops further page
        // requests until the flag is set again.
        adapter.showFooter = false
    }

    /**
     * 동기화 후 또는 리프레쉬 후 리스트 갱신
     */
    fun refreshLocally(deletedCount: Int, deleted: Boolean) {
        Logger2.printLog(
            Log.INFO,
            "MailListView",
            "refreshLocally deleted=$deleted changedCount=$deletedCount"
        )
        // Rounds the remaining row count up to a whole number of 20-row pages, e.g. 45 rows with 3
        // deleted gives 42, so 60; 40 stays 40, and 0 becomes 20.
        val firstUnreadCount = (20 * ((viewModel.messageList.size - deletedCount) / 20 + if ((viewModel.messageList.size - deletedCount) % 20 == 0) 0 else 1)).coerceAtLeast(20)
        // The reason string is only logged; each path ends in the same local reload of
        // firstUnreadCount rows.
        val updateScreen: (String) -> Unit = { reason ->
            Logger2.printLog(Log.INFO, "MailListView", "refreshLocally $reason count=$firstUnreadCount")
            viewModel.syncLocal(fragment, fragment.folder, 0, firstUnreadCount) {}
        }
        val minimumRefreshInterval = 5000L
        if (deleted && deletedCount > 0) {
            // Deletions start a server sync of the current folder through executeUnlessThrottled,
            // keyed by "syncAtDelete" with a 5000 ms interval. The wrapper receives updateScreen
            // and the end callback.
            AppExecutor.executeUnlessThrottled("syncAtDelete", minimumRefreshInterval) { end ->
                viewModel.syncCurrentFolder(fragment, fragment.folder, 0, firstUnreadCount, true, false, SyncCallbackWrapper(2, updateScreen, end))
            }
        } else if (!deleted && deletedCount > 0) {
            // A change that is not a deletion only reloads locally, with no server sync.
            updateScreen("data changed update")
        } else {
            // This branch also covers deleted == true with deletedCount 0, so a deletion that
            // removed no rows does not sync.
            updateScreen("normaily update")
        }
    }

    override fun onEvent(disposables: io.reactivex.disposables.CompositeDisposable) {
        // The message lists; after an error the current list is shown again.
        val observed = viewModel.messageListState.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        val onError = MailListViewHandler(this, 1)
        val errorHandled = observed.doOnError { onError(it) }
        val fallback = MailListViewHandler(this, 2)
        val mapped = errorHandled.onErrorReturn { fallback(it) as List<SMessage?> }
        val onList = MailListViewHandler(this, 3)
        // The observer is built by hand so it can be added to disposables. Errors have already
        // been replaced by the fallback list upstream, so its error consumer is reached only if
        // the fallback call itself throws.
        val observer = LambdaObserver<List<SMessage?>?>({ onList(it) }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer<Disposable>())
        mapped.subscribe(observer)
        disposables.add(observer)
        // Sync start/end events, sync errors, the checked messages and the list mode.
        val onSyncEvent = MailListViewHandler(this, 4)
        disposables.add(viewModel.syncRequests.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({ onSyncEvent(it) }, { ErrorHandler.statusBarError(it) }))
        val onSyncError = MailListViewHandler(this, 6)
        disposables.add(viewModel.syncErrors.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({ onSyncError(it) }, { ErrorHandler.listErrorLogger(it) }))
        val onChecked = MailListViewHandler(this, 7)
        // Unlike the streams above, this stream and the next are not moved to the main thread, so
        // their handlers run on whichever thread emits.
        disposables.add(viewModel.pendingMessageList.subscribe({ onChecked(it) }, { ErrorHandler.editErrorLogger(it) }))
        val onListMode = MailListViewHandler(this, 0)
        disposables.add(viewModel.loadStateSubject.subscribe({ onListMode(it) }, { ErrorHandler.listStatusError(it) }))
    }

    fun clearView() {
    }

    override fun onMessageUpdate(model: SyncEvent) {
        if (fragment.folder is DaumSentNotiFolder) {
            // Sync message updates are ignored for this folder; its list changes only through
            // refresh and paging.
            return
        }
        if (!isTargetEvent(model)) {
            return
        }
        // Read only for the log line below.
        val unreadCount = fragment.folder.unreadCount
        Logger2.printLog(
            Log.VERBOSE, "MailListView", "onMessageUpdated" +
                    " account:" + model.accountId + "-" + model.folderId + " model.unreadCount=" + model.unreadCount +
                    " folder=" + unreadCount
        )
        // The list is reloaded only while the hosting activity's tab is resumed, but folder info
        // is updated for every matching event.
        if (PagerEvent.activityTab(fragment.activity) as ActivityState? == ActivityState.RESUMED) {
            refreshLocally(0, false)
        }
        viewModel.updateFolderInfo(fragment)
    }

    fun isTargetEvent(event: SyncEvent): Boolean {
        val id = event.accountId
        val folderId = event.folderId
        // An account id of -1 matches any account. A folder id of 0 or less, on either the event
        // or the shown folder, matches any folder. For example, the current account with folder 5
        // while folder 7 is shown is logged and rejected.
        if (id == -1L || id == viewModel.account.id) {
            if (folderId <= 0 || fragment.folder.id <= 0 || folderId == fragment.folder.id) {
                return true
            }
            Logger2.printLog(
                Log.VERBOSE,
                "MailListView",
                "[history][sync] event ignored folder=" + folderId + "/" + fragment.folder.toString()
            )
        } else {
            Logger2.printLog(
                Log.VERBOSE,
                "MailListView",
                "[history][sync] event ignored account=" + id + "/" + account.id +
                        " folder=" + folderId
            )
        }
        return false
    }

    override fun bindViewModel() {
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    /**
     * 폴더의 전체 메일 수보다 목록에 불러온 메일 수가 적은지 확인
     */
    fun hasMoreMessages(): Boolean {
        var countInDb = 0
        val folder = fragment.folder

        // Because && short-circuits, countInDb is set here only for Gmail POP3 accounts. That
        // database count wins only when it exceeds the folder's totalCount, e.g. 120 stored
        // against a total of 100 uses 120.
        val isOverwritableGmailPopCount =
            account.isGmail() && account.isIncomingPop3() && (MessageDao.instance.countInFolder(
                appContext,
                account.id,
                folder.id
            )
                .also { countInDb = it } > folder.totalCount)
        if (!isOverwritableGmailPopCount) {
            // Every other case takes the total from UISyncManager.getFolderTotalCount.
            countInDb = UISyncManager.getFolderTotalCount(appContext, account, folder)
        }
        val viewedFolderItemCount =
            if (folder is DaumSentNotiFolder) {
                run {
                    val messages = viewModel.messageList
                    // Rows with the same message id count once in this folder, so repeated entries
                    // do not make the list look fuller than it is.
                    val uniqueMessages: List<SMessage?> = messages.distinctBy { it.getMsgId() }
                    uniqueMessages.size
                }
            } else if (EnvManager.getInstance().isThreadView()) {
                // In thread view the rows are threads, so the messages they hold are counted
                // instead of the rows.
                ThreadMessageDao.countMessages(viewModel.messageList)
            } else {
                viewModel.messageList.size
            }
        // A total of 0 means nothing more to load. Otherwise, e.g. 40 loaded of 57 returns true
        // and 57 of 57 returns false.
        return countInDb != 0 && viewedFolderItemCount < countInDb
    }

    override fun onAuthFail(
        resultErrorCode: SyncResultCode,
        model: SyncEvent
    ) {
    }

    override fun onFolderUpdate(model: SyncEvent) {
        Logger2.printLog(
            Log.INFO,
            "MailListView",
            "[onFolderUpdated] folderId : " + model.folderId + ",  folderType : " + model.folderType + ", fragment.folder.id : " + fragment.folder.id + ",  javaClass : " + fragment.folder.javaClass
        )
        // Counts are copied only when both the folder id and the type id from SFolderFactory
        // match. updateFolderInfo runs in either case.
        if (fragment.folder.id == model.folderId && SFolderFactory.idOf(fragment.folder.javaClass) == model.folderType) {
            fragment.folder.totalCount = model.totalCount
            fragment.folder.unreadCount =
                if (fragment.folder is DaumUnreadFolder) model.totalCount else model.unreadCount
        }
        viewModel.updateFolderInfo(fragment)
    }

    override fun onHistoryFail(model: SyncEvent) {
        if (isTargetEvent(model)) {
            Logger2.printLog(
                Log.INFO,
                "MailListView",
                "[history] onHistoryFail:$model"
            )
            val visiblePosition = layoutManager.findFirstVisibleItemPosition()
            // The reload covers at least the first visible row, with a floor of 20, e.g. first
            // visible position 34 asks for 35 rows, and -1 (no rows) asks for 20.
            viewModel.syncAllMessages(fragment, fragment.folder, 0, (visiblePosition + 1).coerceAtLeast(20), true)
            fragment.showToast(R.string.toast_common_fail)
        }
    }

    override fun onMaintenanceError(t: Throwable) {
    }

    override fun onEtcEvent(etc: Int) {
        Logger2.printLog(
            Log.INFO,
            "MailListView",
            "[onEtc] " + MailHelper.findConstantName(etc) + " event"
        )
        // 0x210 reloads locally; 0x2BD only redraws, and only for combined accounts; other values
        // are just logged.
        if (etc == 0x210) {
            refreshLocally(0, false)
        } else if (etc == 0x2BD && account.isCombined()) {
            refreshList(false)
        }
    }


    fun refreshList(longClickExitRequested: Boolean) {
        // Banner and preview flags are recomputed only on this path. Other callers pass false and
        // only redraw.
        if (longClickExitRequested) {
            adapter.showTopBanner = adapter.shouldShowTopBanner()
            adapter.showPreview =
                EnvManager.getInstance().isDisplayPreview() || adapter.folder is DaumReserveFolder || adapter.folder is DaumSentNotiFolder
            val isAccessibilityEnabled2 = MailUtils.isTouchExplorationActive(adapter.fragment.requireContext())
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * The read/unread swipe on the message at index: marks it read (true) or unread, as the
     * toolbar's read actions do.
     */
    fun selectMessage(index: Int, read: Boolean) {
        actionHelper.checkRead(arrayListOf(viewModel.messageList[index]), read)
    }

    fun onSwipeAction(itemPosition: Int, isForward: Boolean) {
        // The position must be inside viewModel.messageList, or this throws
        // IndexOutOfBoundsException.
        val message = viewModel.messageList[itemPosition]
        // The !! throws if EnvManager has no application set.
        val context = EnvManager.getInstance().application!!
        // As the swipe labels are chosen (SwipeActionCallback): forward is read ("swipeRightType"
        // 0, the default) or unread; backward is archive ("swipeType" 0, outside the archive and
        // sent folders) or delete.
        if (isForward) {
            actionHelper.checkRead(arrayListOf(message), PreferenceUtils.getInt(context, 0, "swipeRightType") == 0)
        } else if (PreferenceUtils.getInt(context, 1, "swipeType") == 0 && fragment.folder !is ArchiveFolder && fragment.folder !is SentFolder && fragment.folder !is DaumSentFolder) {
            actionHelper.checkArchive(arrayListOf(message)) {}
        } else {
            actionHelper.checkDelete(arrayListOf(message))
        }
    }


    /* 메일 목록 전체 선택 / 전체 해제 */
    fun selectAll(isSelectAll: Boolean) {
        // With no messages loaded, the selection, list mode and published list are left unchanged.
        if (viewModel.messageList.isEmpty()) {
            fragment.showToast(R.string.nodata_mail)
            return
        }
        if (!isSelectAll) {
            SelectedMessages.holder.value.clear()
            MailHelper.getTaskManager().trackEvent(fragment.activity, "툴바_목록_전체해제", null)
        } else {
            val messages = viewModel.messageList
            val messageSize = messages.size
            // The toast is shown once, before adding. The loop then adds messages only until the
            // cap is reached, e.g. a cap of 100 with 90 selected and 20 loaded shows the toast and
            // adds 10.
            if (SelectedMessages.holder.value.selected.size + messageSize > DaumMailUris.maxMessages) {
                MailHelper.makeToastFromResId(R.string.toast_exceed_max_list_size).show()
            }
            for (message in messages) {
                if (SelectedMessages.holder.value.selected.size < DaumMailUris.maxMessages) {
                    SelectedMessages.holder.value.selected.add(message)
                }
            }
            MailHelper.getTaskManager().trackEvent(fragment.activity, "툴바_목록_전체선택", null)
        }
        // An empty selection resets currentListMode to 0 unless it is 2.
        if (SelectedMessages.holder.value.copyList().isEmpty()) {
            if (viewModel.currentListMode != 2) {
                viewModel.currentListMode = 0
            }
        }
        refreshList(false)
        // A copy is published, so the view model does not hold the same list that later selection
        // changes modify.
        viewModel.publishMessageList(SelectedMessages.holder.value.copyList())
    }

    /**
     * 목록 항목 선택 토글
     */
    fun toggleSelection(view: View) {
        // The tracking event is sent only when the view model does not report isCurrentListMode,
        // with the label chosen by longClickMode.
        if (!viewModel.isCurrentListMode()) {
            val tiaraId = if (longClickMode) "롱클릭" else "프로필"
            MailHelper.getTaskManager().trackEvent(fragment.activity, "목록_편집_진입", MailHelper.buildLinkedMap(Pair("편집진입", tiaraId)))
        }
        val tag = view.getTag()
        // A row whose tag is not an SMessage changes nothing in the selection, yet the list is
        // still redrawn and the selection published.
        val message = if (tag is SMessage) tag else null

        if (message != null) {
            if (SelectedMessages.holder.value.contains(message)) {
                SelectedMessages.holder.value.selected.remove(message)
            } else if (SelectedMessages.holder.value.selected.size + 1 > DaumMailUris.maxMessages) {
                MailHelper.makeToastFromResId(R.string.toast_exceed_max_list_size).show()
            } else {
                SelectedMessages.holder.value.selected.add(message)
            }
        }
        refreshList(longClickExitRequested = false)
        viewModel.publishMessageList(SelectedMessages.holder.value.copyList())
    }
}
