/*
 * Shows a read screen's attachment section as either a grid or a list, under a header giving the
 * attachment count and summed size. Every event on the view model's event subject, while the
 * fragment is added, rebuilds the header through updateHeader, which then re-renders the current
 * mode through showAttachments. Switching mode cross-fades the two layers, releases the other
 * mode's download listeners and fills the chosen one. The grid loads attachments off the main
 * thread and refreshes its adapter afterwards, while the list inflates one row per visible
 * attachment and registers the incomplete ones with DownloadRegistry. Page resets and
 * configuration changes re-read the stored mode setting.
 */
package net.daum.android.mail.read.view

import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.attachment.grid.GridAttachmentAdapter
import app.attachment.grid.GridAttachmentController
import app.attachment.grid.GridItemClickListener
import app.attachment.grid.GridAttachmentRefreshTask
import app.attachment.icon.AttachmentIcons
import app.download.DownloadRegistry
import app.folder.AppExecutor
import app.folder.AppUtils
import app.folder.AttachViewMode
import app.fragment.PageScrollListener
import app.fragment.ConfigurationListener
import app.executor.MailThreadPool
import io.reactivex.schedulers.Schedulers
import app.fragment.ReadPageListener
import app.mail.attachment.AttachmentHolder
import app.mail.attachment.ListAttachmentView
import app.mail.util2.MailUtils
import app.read2.EventType
import app.read2.ReadEvent
import app.ui.FileUtils
import app.ui.DisplayUtils
import app.ui.Logger2
import app.util2.ViewUtils
import app.ui.binding.ReadAttachmentItemBinding
import mail.read.ReadFragment
import mail.read.ReadViewModel
import read.pager.FragmentStateLogger
import app.read.listener.AttachmentClickListener
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.common.view.ReadScrollView
import androidx.core.view.children
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import io.reactivex.Completable
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.disposables.Disposable
import io.reactivex.internal.observers.CallbackCompletableObserver

class ReadAttachmentView(override val fragment: ReadFragment, val viewModel: ReadViewModel) :
    BaseView(fragment), ReadPageListener, PageScrollListener, ConfigurationListener {
    /**
     * The mode last rendered by showAttachments. It starts from the stored setting and is updated
     * only at the end of showAttachments, so while a render runs it still holds the previous mode.
     */
    var showMode: AttachViewMode
    /**
     * Only its ability to scroll is checked, to decide whether a mode change must refresh the web
     * view's height.
     */
    private val scrollView: ReadScrollView
    private val attachWrapLayout: LinearLayout
    private val headerText: TextView
    private val downloadAllText: TextView
    private val attachToggleBtn: TextView
    val listLayer: LinearLayout
    val hlistLayer: LinearLayout
    val gridAttachmentView: GridAttachmentController
    val listAttachmentView: ListAttachmentView
    override fun run() {}

    companion object {
        private const val TAG = "ReadAttachmentView"

        @JvmStatic
        fun updateHeader(view: ReadAttachmentView) {
            val viewModel = view.viewModel
            if (viewModel.threadLoader.visibleAttachments.size > 0) {
                view.attachWrapLayout.setVisibility(View.VISIBLE)
                val threadLoader = viewModel.threadLoader
                val attachCount: String = threadLoader.visibleAttachments.size.toString()
                val account = viewModel.account
                // 표시 대상 첨부파일의 크기 합계
                var totalSize = 0L
                // The count covers every visible attachment, but the size sums only real attachments
                // (disposition "attachment"). For example, a 1 MB attachment and a 3 MB inline
                // image give count "2" with 1 MB.
                for (attachment in threadLoader.visibleAttachments) {
                    // Inline parts still count toward attachCount but add nothing to totalSize.
                    if (attachment.isAttachment) {
                        totalSize += attachment.size
                    }
                }
                val fragment: Fragment = view.fragment
                val headerString: String = fragment.getString(
                    R.string.read_attachment_normal_template,
                    attachCount,
                    FileUtils.formatSizeForAccount(totalSize, account)
                )
                view.headerText.setText(headerString)
                // Flips between GRID and LIST. Only showMode changes here; onPageReset and
                // onConfigurationChanged later re-read the mode from AppUtils and may switch back.
                view.attachToggleBtn.setOnClickListener {
                    val mode =
                        if (view.showMode == AttachViewMode.GRID) AttachViewMode.LIST else AttachViewMode.GRID
                    view.showAttachments(mode)
                }
                view.downloadAllText.setOnClickListener(AttachmentClickListener(view, 1))
                view.downloadAllText.setContentDescription(
                    fragment.getString(
                        R.string.accessibility_read_attachment
                    ) + " " + view.downloadAllText.getText()
                )
                // Built after setText above, so the spoken label includes the new count and size.
                view.headerText.setContentDescription(
                    fragment.getString(
                        R.string.accessibility_read_attachment
                    ) + " " + view.headerText.getText()
                )
                // Re-renders with the unchanged mode, so the mode-change block at the end of
                // showAttachments is skipped and no height refresh is sent.
                view.showAttachments(view.showMode)
            }
        }
    }

    init {
        scrollView = fragment.binding.readScroll
        val headerBinding = fragment.binding.readAttachmentGroup
        attachWrapLayout = headerBinding.readAttachmentWrap
        headerText = headerBinding.readAttachmentHeaderText
        downloadAllText = headerBinding.readAttachmentDownloadAll
        attachToggleBtn = headerBinding.attachToggleBtn
        listLayer = headerBinding.readAttachmentListLayer
        hlistLayer = headerBinding.readAttachmentHlistLayer
        gridAttachmentView = GridAttachmentController(fragment, viewModel)
        listAttachmentView = ListAttachmentView(fragment, viewModel)
        // Read once here. Later renders take their mode from the caller.
        showMode = AppUtils.getAttachViewMode(fragment.requireContext())
    }

    override fun bindViewModel() {}
    /**
     * Callers pass the mode to render. Both branches run even when mode equals showMode, so
     * calling it again rebuilds the rows or reloads the grid.
     */
    fun showAttachments(mode: AttachViewMode) {
        Logger2.printLog(Log.VERBOSE, TAG, "showAttachments $mode")
        // Rendering needs the fragment's activity and resources, so a fragment that is not
        // attached returns before any view or showMode change.
        if (!fragment.isAdded() || fragment.isDetached()) return
        when (mode) {
            AttachViewMode.GRID -> {
                // The fade runs only when the grid layer is hidden, so a repeat GRID render skips
                // the animation. listLayer becomes GONE only when its 200 ms fade-out ends.
                if (hlistLayer.getVisibility() != View.VISIBLE) {
                    hlistLayer.setVisibility(View.VISIBLE)
                    MailUtils.fadeLayout(hlistLayer, 0f, 1f, 200, null)
                    MailUtils.fadeLayout(listLayer, 1f, 0f, 200) {
                        listLayer.setVisibility(View.GONE)
                    }
                }
                attachToggleBtn.setText(fragment.getText(R.string.attach_mode_toggle_list))
                Logger2.printLog(Log.INFO, "ListAttachmentView", "hide")
                // The grid does not use list rows, so their download listeners and holders are
                // dropped. This is the same cleanup as onFragmentViewDestroyed.
                DownloadRegistry.unregisterAll(listAttachmentView)
                listAttachmentView.holdersByRequest.clear()
                val gridFragment = gridAttachmentView.fragment
                val activity = gridFragment.getActivity()
                // Without an activity the item click listener cannot be built, so the grid is
                // neither loaded nor attached, but the layers and toggle text above are already
                // switched.
                if (activity != null) {
                    Logger2.printLog(Log.INFO, "GridAttachmentView", "show")
                    // Reuses the controller's adapter when it has one, so repeated GRID renders
                    // keep one adapter. Its old DownloadRegistry entries are removed before the
                    // reload.
                    val adapter = gridAttachmentView.adapter
                        ?: GridAttachmentAdapter(gridFragment, gridAttachmentView.viewModel)
                    DownloadRegistry.unregisterAll(adapter)
                    val threadLoader = adapter.viewModel.threadLoader
                    val loadAttachments = Completable.create({ emitter ->
                        threadLoader.loadAttachments()
                        emitter.onComplete()
                    })
                    // loadAttachments runs on MailThreadPool, and showLoading runs when the
                    // subscription starts. On completion the refresh is posted to the main thread,
                    // because the completion arrives on the pool thread. A failure is only logged,
                    // and the loading state is left as is.
                    loadAttachments.subscribeOn(Schedulers.from(MailThreadPool.pool)).doOnSubscribe({ _ -> adapter.showLoading() })
                        .subscribe(CallbackCompletableObserver({ error: Throwable ->
                            Logger2.printLog(Log.WARN, "GridAttachmentView", error.toString())
                        }, { AppExecutor.runOnMain(GridAttachmentRefreshTask(adapter)) }))
                    // The adapter is installed right away, before the background load finishes,
                    // and the refresh task updates it afterwards.
                    gridAttachmentView.adapter = adapter
                    gridAttachmentView.recyclerView.adapter = adapter
                    gridAttachmentView.adapter?.itemClickListener = GridItemClickListener(gridAttachmentView, activity)
                }
            }
            AttachViewMode.LIST -> {
                // The mirror of the GRID fade: hlistLayer fades out and becomes GONE at the end,
                // while the list fades in.
                if (listLayer.getVisibility() != View.VISIBLE) {
                    listLayer.setVisibility(View.VISIBLE)
                    MailUtils.fadeLayout(hlistLayer, 1f, 0f, 200) {
                        hlistLayer.setVisibility(View.GONE)
                    }
                    MailUtils.fadeLayout(listLayer, 0f, 1f, 200, null)
                }
                attachToggleBtn.setText(fragment.getText(R.string.attach_mode_toggle_grid))
                // Hides the grid before the list rows are rebuilt, just as the GRID branch
                // releases the list.
                gridAttachmentView.hideGrid()
                Logger2.printLog(Log.INFO, "ListAttachmentView", "show")
                val listLayout = listAttachmentView.itemLayer
                // Clears the rows of any earlier LIST render so that rows are not repeated.
                listLayout.removeAllViewsInLayout()
                // Builds one holder per visible attachment. Each row gets the attachment as tag on
                // the item, download and open views, and listAttachmentView handles their clicks.
                val holders = listAttachmentView.sharedState.visibleAttachments.map { attachment ->
                    val listFragment = listAttachmentView.fragment
                    val binding = ReadAttachmentItemBinding.inflate(
                        listFragment.requireActivity().getLayoutInflater(),
                        listLayout
                    )
                    AttachmentIcons.setExtensionIcon(binding.readAttachmentThumbnail, attachment)
                    val titleText = binding.readAttachmentTitleText
                    runIfActive {
                        listAttachmentView.bindTitle(titleText, attachment)
                    }
                    val itemView = binding.readAttachmentItemLayer
                    DisplayUtils.applyRippleForeground(listFragment.getActivity(), itemView)
                    itemView.setTag(attachment)
                    itemView.setOnClickListener(listAttachmentView)
                    val downloadButton = binding.readAttachmentDownloadPhoneLayer
                    downloadButton.setTag(attachment)
                    val openButton = binding.readAttachmentOpen
                    openButton.setTag(attachment)
                    downloadButton.setOnClickListener(listAttachmentView)
                    openButton.setOnClickListener(listAttachmentView)
                    // A downloaded attachment offers only Open, and any other offers only
                    // Download.
                    if (AppUtils.isAttachmentComplete(listFragment.requireActivity(), attachment)) {
                        downloadButton.setVisibility(View.GONE)
                        openButton.setVisibility(View.VISIBLE)
                    } else {
                        downloadButton.setVisibility(View.VISIBLE)
                        openButton.setVisibility(View.GONE)
                    }
                    Logger2.printLog(Log.DEBUG, "ListAttachmentView", "addAttachmentView " + attachment.displayName)
                    val holder = AttachmentHolder(listFragment, binding, attachment)
                    // Only incomplete attachments stay in holdersByRequest and DownloadRegistry
                    // under attachment.key. A completed one is removed, so an entry left from an
                    // earlier render does not linger. If two attachments share a key, the later
                    // holder replaces the earlier one.
                    if (AppUtils.isAttachmentComplete(listFragment.requireActivity(), attachment)) {
                        listAttachmentView.holdersByRequest.remove(attachment.key)
                    } else {
                        binding.root.setTag(attachment)
                        listAttachmentView.holdersByRequest.put(attachment.key, holder)
                        DownloadRegistry.register(attachment.key, listAttachmentView)
                    }
                    holder
                }
                // 접힌 상태에서는 앞의 3개만 보여준다
                holders.forEachIndexed { index, holder ->
                    if (!listAttachmentView.expanded && index >= 3) {
                        holder.binding.root.setVisibility(View.GONE)
                    } else {
                        holder.binding.root.setVisibility(View.VISIBLE)
                    }
                    listLayout.addView(MailUtils.rootOf(holder.binding))
                }
                val moreButton = listAttachmentView.expandButton
                // The button shows only when there are more than three rows. With three or fewer,
                // every row is visible and the last row's divider is hidden. With no rows,
                // lastOrNull is null and nothing changes.
                if (holders.size > 3) {
                    moreButton.setVisibility(View.VISIBLE)
                    moreButton.setOnClickListener { listAttachmentView.showAll() }
                } else {
                    moreButton.setVisibility(View.GONE)
                    val lastItem: View? = listLayout.children.lastOrNull()
                    val divider: View? = lastItem?.findViewById(R.id.attach_list_item_divider)
                    divider?.setVisibility(View.GONE)
                }
            }
        }
        // Runs after the new layer is in place, so the scroll check below sees the new content.
        if (showMode != mode) {
            Logger2.printLog(
                Log.VERBOSE,
                TAG,
                "showAttachments changed $mode"
            )
            showMode = mode
            // When the scroll view cannot scroll in either direction, the new attachment layer
            // changes the page height. So the web view is told to refresh first, and then the
            // other added pages take the new attachment mode (FragmentStateLogger kind 0).
            if (!scrollView.canScrollVertically(1) && !scrollView.canScrollVertically(-1)) {
                Logger2.printLog(Log.INFO, "ReadViewModel", viewModel.getKey() + " refreshWebviewAndResetHeight")
                viewModel.eventSubject.onNext(ReadEvent(EventType.EVENT_WEBVIEW_REFRESH_CHANGE_HEIGHT))
                val pagerFragment = fragment.findReadListener()
                Logger2.printLog(
                    Log.INFO,
                    "ReadPagerFragment",
                    "[read|pager] changeHeightWithReloadingByAttachLayerChange"
                )
                pagerFragment.getCurrentAdapter()?.forEachFragment(FragmentStateLogger(pagerFragment, 0))
            }
        }
    }

    override fun onEvent(disposables: CompositeDisposable) {
        // Any event type, not only attachment events, triggers a header rebuild. Events that
        // arrive while the fragment is not added are dropped, and the rest are delivered on the
        // main thread.
        val eventTypes = viewModel.eventSubject.map { event: ReadEvent -> event.type }
        val observable = eventTypes.filter { _: EventType -> fragment.isAdded() }.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        val observer = LambdaObserver({ _: EventType -> updateHeader(this) }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer<Disposable>())
        observable.subscribe(observer)
        // Added to the caller's CompositeDisposable so that clearing it stops the header updates.
        disposables.add(observer)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        // Only an attachment section that updateHeader has shown is re-rendered, 100 ms later and
        // in the stored mode. That mode can differ from showMode after a toggle.
        if (attachWrapLayout.getVisibility() == View.VISIBLE) {
            AppExecutor.runMainDelayed(
                100L,
                Runnable { showAttachments(AppUtils.getAttachViewMode(baseActivity)) })
        }
    }

    override fun onPageSelected() {}
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageReset() {
        val mode: AttachViewMode = AppUtils.getAttachViewMode(baseActivity)
        // Re-renders only when the stored mode differs from the one shown, so a plain reset leaves
        // the rows and grid untouched.
        if (mode != showMode) {
            showAttachments(mode)
        }
    }

    /**
     * Once the view is gone, the grid is hidden and the list holders are unregistered and cleared,
     * so no download callback can reach a destroyed row.
     */
    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        super.onFragmentViewDestroyed(fm, f)
        gridAttachmentView.hideGrid()
        Logger2.printLog(Log.INFO, "ListAttachmentView", "hide")
        DownloadRegistry.unregisterAll(listAttachmentView)
        listAttachmentView.holdersByRequest.clear()
    }
}
