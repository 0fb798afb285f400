/*
 * Runs one of many behaviours through a single Function1 callback, chosen by the integer kind
 * fixed at construction. Each behaviour casts the stored target and the incoming argument to the
 * types it expects. invoke handles some kinds inline and routes others to helper methods (onError,
 * onEvent, clear, onMessage, onListChanged, onActivity), which switch on kind again to pick their
 * branch. A cast throws ClassCastException when the target or argument has the wrong type, so each
 * caller must pair a kind with matching objects. Kinds that invoke does not list fall through to
 * onError, which needs a Throwable argument.
 */
package app.download4

import app.notify2.MailNotifier
import app.fragment.BaseFragment
import task.dispatch.DispatchRunnable
import app.write.address.AddressBubbleManager
import app.mail.task.AlertModel
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.folder.AppExecutor
import app.folder.EventType
import app.filter2.BodyCache
import about.BugReportBuilder
import io.reactivex.disposables.Disposable
import dialog.showProgressDialog
import mail.sync3.AbstractSyncManager
import contract.AboutView
import dialog.CustomDialogBuilder
import grid.PaddingItemDecoration
import kakao.login.isCancelledError
import app.eml.MailEvent
import app.eml.EmlViewerPresenter
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.common.view.InterceptDisallowRecyclerView
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.read.view.MailWebViewProgressView
import net.daum.android.mail.read.view.webview.component.delegator.WebViewSizeProxy
import net.daum.android.mail.search.model.SearchOptionModel
import net.daum.android.mail.search.view.SearchOptionSelectBox
import net.daum.android.mail.search.view.SearchOptionView
import net.daum.android.mail.search.view.SearchToolBarView
import net.daum.android.mail.settings.about.AboutActivity
import net.daum.android.mail.viewer.eml.EMLReaderActivity
import net.daum.android.mail.write.MemoActivity
import mail.read.ReadFragment
import searchview.ToolBarAnimationCallback
import app.ui.Logger
import app.text.ResourceText
import app.result.TiaraAnalytics
import download.DownloadRequest
import mail.widget.ActionDispatchHolder
import viewutil.animateAlpha
import app.mail.util2.MailUtils
import app.state.LoadEvent
import app.state.MailContentWebViewManager
import app.read.load.CommonWebViewClient
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * [kind] 에 따라 [target] 에 대한 동작을 수행한다.
 *
 * @param target - 동작의 대상 객체
 * @param kind - 액션의 종류
 **/
class ActionLambda(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Selectors for kind, valued 0 to 20. Constants with no case in invoke, such as
     * onClear_gridItems or onPair_searchError, reach its final else branch and are handled as
     * errors.
     */
    companion object Kind {
        private const val downloadWriter = 0
        private const val onMessage_readFragment = 1
        private const val onResult_message = 2
        private const val onEvent_webViewProgress = 3
        private const val onActivity_addGridPadding = 4
        private const val onClear_gridItems = 5
        private const val onIntent_browser = 6
        private const val onEvent_eventKey = 7
        private const val onEvent_webViewSizeProxy = 8
        private const val onPair_searchError = 9
        private const val onBoolean_optionSelectBox = 10
        private const val onOption_searchOption = 11
        private const val onListChanged_searchToolBarItem = 12
        private const val onClear_about = 13
        private const val onActivity_showDialogForReachLimit = 14
        private const val onAccountEvent = 15
        private const val onError_emlReader = 16
        private const val onMessage_messageLoader = 17
        private const val onError_memo = 18
        private const val onUse_sentFolder = 19
        private const val onListChanged_addressBubbles = 20
    }

    /**
     * Returns Unit for the side-effect branches, the target message for onResult_message, and a
     * generated key string for onEvent_eventKey; helper branches return whatever the helper
     * returns.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // Writes straight to the request's saving path. Storage is checked first, then the
            // writer receives the path, the file name and a new FileOutputStream; on any exception
            // the partial file is deleted and the exception rethrown, so the caller still sees the
            // failure.
            downloadWriter -> {
                val writer = p1 as Function3<String, String, OutputStream, Unit>
                val request = target as DownloadRequest
                val path = request.getSavingPath()
                try {
                    // Sits inside the try, so a failure here also deletes whatever is at path
                    // before rethrowing.
                    DownloadRequest.checkStorageAvailable(request, path)
                    writer(path, request.getFileName(), FileOutputStream(java.io.File(path)))
                } catch (e: Exception) {
                    Logger.log(
                        Log.INFO, "Downloader", "[downloader] fail, delete file $path"
                    )
                    // File.delete returns false rather than throwing when nothing was created, so
                    // the original exception is the one that reaches the caller.
                    java.io.File(path).delete()
                    throw e
                }
                Unit
            }
            onMessage_readFragment -> onMessage(p1 as SMessage)
            // p1 is cast only to require a Boolean; the branch returns the target message whatever
            // the flag's value.
            onResult_message -> {
                p1 as Boolean
                target as SMessage
            }
            onEvent_webViewProgress -> onEvent(p1 as LoadEvent)
            onActivity_addGridPadding -> onActivity(p1 as Activity)
            onIntent_browser -> onIntent_setBrowserIntent(p1 as Intent)
            onEvent_eventKey -> {
                val event = p1 as LoadEvent
                val name = event.name
                // The key is name_suffix. For ordinal 1 the suffix joins the web view progress and
                // the epoch seconds with no separator, so progress 40 at second 12345 gives
                // "4012345"; any other ordinal uses epoch milliseconds.
                val suffix = when (event.ordinal) {
                    1 -> "${(target as MailContentWebViewManager).webView.progress}${(System.currentTimeMillis() / 1000).toInt()}"
                    else -> System.currentTimeMillis().toString()
                }
                "${name}_$suffix"
            }
            onEvent_webViewSizeProxy -> onEvent(p1 as LoadEvent)
            // The items are rebuilt for the enabled flag first, so setSelectedOption works on the
            // new list.
            onBoolean_optionSelectBox -> {
                val enabled = p1 as Boolean
                val box = target as SearchOptionSelectBox
                box.items = box.createItems(enabled)
                box.setSelectedOption()
                Unit
            }
            // Applies the model's folder and option to the two select boxes. An option of 0 means
            // none is set: a toast says so, and the option remembered in view.state is toggled in
            // the view model (removed if present, otherwise added and reported to analytics). The
            // updated model is then emitted.
            onOption_searchOption -> {
                val model = p1 as SearchOptionModel
                val view = target as SearchOptionView
                view.folderSelectBox.setFolderId(model.searchFolderId)
                val option = model.option
                view.optionSelectBox.setOption(option)
                if (model.option == 0) {
                    val baseActivity = view.baseActivity
                    val string = baseActivity.getString(R.string.search_no_options)
                    ActionDispatchHolder.dispatcher.showToast(baseActivity, string)
                    val lastOption = view.state
                    val viewModel = view.viewModel
                    val activity = view.activity
                    val optionModel = viewModel.optionModel
                    // Removing or adding flips lastOption's presence, so a second identical call
                    // restores the earlier set.
                    if (optionModel.hasOption(lastOption)) {
                        optionModel.removeOption(lastOption)
                    } else {
                        optionModel.addOption(lastOption)
                        TiaraAnalytics.shared.value.sendEvent(
                            activity,
                            "\uac80\uc0c9_\uc635\uc158",
                            mapOf(Pair("\uc635\uc158", SearchOptionModel.toUIString(lastOption)))
                        )
                    }
                    // The same optionModel instance is emitted after the change, so subscribers
                    // see the toggled option.
                    viewModel.optionSubject.onNext(optionModel)
                }
                // The last option (the view's state) is updated on every call, so the next empty
                // result reverts the option toggled this time.
                view.state = model.option
                Unit
            }
            onListChanged_searchToolBarItem -> onListChanged(p1 as List<*>)
            // p1 is cast only to require a Disposable; the disposable itself is not used before
            // clear runs.
            onClear_about -> {
                p1 as Disposable
                clear()
            }
            onActivity_showDialogForReachLimit -> onActivity(p1 as Activity)
            onError_emlReader -> onError(p1 as Throwable)
            onMessage_messageLoader -> onMessage(p1 as SMessage)
            onError_memo -> onError(p1 as Throwable)
            // Here p1 supplies the sync manager and the target supplies the folder that is passed
            // to syncRange with the fixed arguments 0 and 10.
            onUse_sentFolder -> {
                val syncManager = p1 as AbstractSyncManager
                val folder = target as SFolder
                syncManager.syncRange(0, 10, folder)
                Unit
            }
            onListChanged_addressBubbles -> onListChanged(p1 as List<*>)
            else -> onError(p1 as Throwable)
        }
    }

    /**
     * Changes the intent in place and returns Unit. The target must be a CommonWebViewClient,
     * whose context supplies the package name.
     */
    private fun onIntent_setBrowserIntent(i: Intent) {
        i.addCategory("android.intent.category.BROWSABLE")
        // 현재 패키지명을 Browser 요청에 붙여서 요청한다.
        i.putExtra(
            "com.android.browser.application_id",
            (target as CommonWebViewClient).context.packageName
        )
        // FLAG_ACTIVITY_NEW_DOCUMENT lets the launched activity appear as its own entry in the
        // recents list.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
    }

    /**
     * For the EML reader, shows a warning with the fail text and finishes. For the memo screen,
     * logs and finishes. Every other kind that reaches here shows a login-failure alert on the
     * target FragmentActivity, unless the error is a cancellation.
     */
    fun onError(it: Throwable) {
        when (kind) {
            onError_emlReader -> {
                ActionDispatchHolder.dispatcher.show(
                    (target as EMLReaderActivity).getString(R.string.fail), null, MailNotifier.TYPE_WARN, null, null
                )
                // The cast above smart-casts target to EMLReaderActivity, so finish runs on that
                // same activity.
                target.finish()
            }
            onError_memo -> {
                val activity = target as MemoActivity
                Logger.e(MemoActivity::class.java.simpleName, "MemoActivity#onResume parse attachment fail", it)
                activity.finish()
            }
            else -> if (!it.isCancelledError()) {
                MailUtils.showAlertDialog(
                    target as FragmentActivity,
                    AlertModel(message = ResourceText(loginsdk.R.string.daum_login_sdk_kakao_login_faliure_message))
                )
            }
        }
    }

    /**
     * For onEvent_webViewProgress, ordinal 1 shows the bar with max 100 and seeds it from the
     * fragment web view's current progress, ordinals 4 and 5 hide it, and other ordinals are
     * ignored. Every other kind treats the target as a WebViewSizeProxy and reacts only to
     * ordinals 3 and 6.
     */
    fun onEvent(e: LoadEvent) {
        when (kind) {
            onEvent_webViewProgress -> {
                val progressView = target as MailWebViewProgressView
                when (e.ordinal) {
                    1 -> {
                        Logger.log(
                            Log.VERBOSE,
                            "MailWebViewProgressView",
                            "[read|webview_progress] ${progressView.fragment.logPrefix} event $e"
                        )
                        progressView.progressBar?.visibility = View.VISIBLE
                        progressView.progressBar?.max = 100
                        progressView.progressBar?.let {
                            // contentView!! throws NullPointerException if the fragment has no
                            // content view when ordinal 1 arrives.
                            it.progress = progressView.fragment.contentView!!.webView.progress
                        }
                    }
                    4, 5 -> {
                        Logger.log(
                            Log.VERBOSE,
                            "MailWebViewProgressView",
                            "[read|webview_progress] ${progressView.fragment.logPrefix} event $e "
                        )
                        progressView.progressBar?.visibility = View.GONE
                    }
                    else -> Unit
                }
            }
            else -> {
                when (e.ordinal) {
                    3 -> {
                        val proxy = target as WebViewSizeProxy
                        val loadParam = proxy.webView.loadParam
                        // Ordinal 3 runs the layout action 300 ms after the last layout-finish
                        // event of a burst. Ordinal 6 handles layout finish at once.
                        AppExecutor.debounceById(
                            EventType.REDUCE_TOO_MANY_WEBVIEW_LAYOUT_FINISH_EVENT,
                            300L,
                            DispatchRunnable(20, proxy, loadParam)
                        )
                    }
                    // Runs the same runnable synchronously on the calling thread, reading
                    // loadParam at this moment.
                    6 -> (target as WebViewSizeProxy).let { DispatchRunnable(20, it, it.webView.loadParam).run() }
                    else -> Unit
                }
            }
        }
    }

    /**
     * The about branch does nothing when the presenter has no view. (The grid store branch, kind
     * 5, is in ActionLambdaBranches.)
     */
    fun clear() {
        // The when has only an else branch, so whatever kind reaches clear takes the about path. A
        // non-null listener must be an AboutActivity because of the second cast, and the progress
        // dialog is stored in its currentDialog.
        when (kind) {
            else -> ((target as BugReportBuilder).listener as AboutView?)?.let {
                val activity = it as AboutActivity
                activity.currentDialog = showProgressDialog(activity, null) {}
            }
        }
    }

    /**
     * For onMessage_readFragment the message itself is ignored: the body cache is emptied and the
     * read fragment's web view cache is cleared, disk files included. For other kinds the
     * presenter stores the message before emitting COMPLETE, so render subscribers find it already
     * set.
     */
    fun onMessage(message: SMessage) {
        if (kind == onMessage_readFragment) {
            BodyCache.instance.value.evictAll()
            (target as ReadFragment).contentView!!.webView.clearCache(true)
        } else {
            val loader = target as EmlViewerPresenter
            loader.message = message
            loader.renderEvents.onNext(MailEvent.COMPLETE)
        }
    }

    /**
     * For the search toolbar, a non-empty list calls cancel(false) on any current search task,
     * shows the count, rebuilds the toolbar and fades the checked title in if it is not visible.
     * An empty list fades the title out if visible. Other kinds add each item to the
     * AddressBubbleManager in list order.
     */
    fun onListChanged(list: List<*>) {
        when (kind) {
            onListChanged_searchToolBarItem -> {
                if (list.isNotEmpty()) {
                    (target as SearchToolBarView).viewModel.searchTask?.cancel(false)
                }

                val view = target as SearchToolBarView
                if (list.isNotEmpty()) {
                    // Shows the list size as text; three checked items display "3".
                    view.checkedNumber.text = list.size.toString()

                    val activity = view.activity
                    view.toolbar.rebuildLayout()

                    val layout = view.checkedTitleLayout
                    // The fade runs only when visibility changes, so later non-empty lists update
                    // the count without restarting the animation.
                    if (layout.visibility != View.VISIBLE) {
                        val toolbar = view.toolbar
                        if (toolbar.visibility != View.VISIBLE) {
                            toolbar.visibility = View.VISIBLE
                        }
                        layout.animateAlpha(
                            0f,
                            1f,
                            1,
                            ToolBarAnimationCallback(view, 1)
                        )
                    }
                    activity.viewModel
                } else {
                    if (view.checkedTitleLayout.visibility == View.VISIBLE) {
                        val toolbar = view.toolbar
                        if (toolbar.visibility != View.VISIBLE) {
                            toolbar.visibility = View.GONE
                        }
                        view.checkedTitleLayout.animateAlpha(1f, 0f, 1, ToolBarAnimationCallback(view, 0))
                    }
                    view.activity.viewModel
                }
            }
            else -> {
                val manager = target as AddressBubbleManager
                // Each element must be an AddressItem; the first element that is not one throws,
                // after the earlier items were already added.
                list.forEach { manager.addItem(it as AddressItem) }
            }
        }
    }

    /**
     * The grid kind adds a PaddingItemDecoration sized from the read_left_padding_for_gridview
     * dimension in pixels. Any other kind builds a notice dialog from account_limit_max_format
     * with the argument 10, stores it in the fragment's dialog field and then calls showDialog.
     */
    fun onActivity(activity: Activity) {
        when (kind) {
            onActivity_addGridPadding -> (target as InterceptDisallowRecyclerView).addItemDecoration(
                PaddingItemDecoration(
                    activity
                        .resources
                        .getDimensionPixelOffset(R.dimen.read_left_padding_for_gridview)
                )
            )
            else -> {
                val f = target as BaseFragment
                f.dialog = CustomDialogBuilder(activity).let { dialog ->
                    dialog.setTitle(R.string.notice)
                    dialog.message =
                        f.getString(R.string.account_limit_max_format, 10)
                    dialog.setRightButtonText(R.string.dialog_button_ok)
                    dialog.createDefaultDialog()
                }
                f.showDialog()
            }
        }
    }
}
