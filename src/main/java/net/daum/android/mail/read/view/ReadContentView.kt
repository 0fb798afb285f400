/*
 * Shows the body of a read mail and handles what happens around it. In construction it takes its
 * views from the fragment binding and builds a MailContentWebViewManager with this view as its
 * callback. bindViewModel then wires the download and image-toggle buttons and prepares the web
 * view. As the web view callback, it drives the fragment's loading indicator, shifts the top
 * scroll position below an expanded related-message layer, and turns links to stored big
 * attachments into a chooser dialog. Events from the view model are filtered and handled on the
 * main thread, and onDestroy releases the manager's subscription, disposables and web view state.
 */
package net.daum.android.mail.read.view

import android.util.Log
import app.base.BaseAppCompatActivity
import android.content.res.Configuration
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.read2.AttachmentInfo
import app.webview3.WebViewCallback
import app.mail.loader.ActionConsumer
import app.dao.MailDao
import app.dialog.BigAttachmentActionChooserDialog
import io.reactivex.disposables.CompositeDisposable
import app.update.EnvManager
import app.folder.AppExecutor
import app.fragment.ConfigurationListener
import app.fragment.PageScrollListener
import io.reactivex.internal.functions.Functions
import app.read.listener.BigAttachmentClickListener
import app.read.listener.ReadAttachmentFunction
import app.read.listener.ReadContentActionListener
import app.read.listener.ReadContentEventHandler
import app.read.listener.RefreshWebviewFunction
import app.mail.util2.MailUtils
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.read.view.webview.MailContentWebView
import app.read2.EventType
import app.read2.ReadEvent
import io.reactivex.disposables.Disposable
import io.reactivex.internal.observers.LambdaObserver
import mail.read.ReadFragment
import mail.read.ReadViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import app.ui.FileUtils
import app.ui.Logger2
import app.state.MailContentWebViewManager

class ReadContentView(
    override val fragment: ReadFragment,
    val viewModel: ReadViewModel
) : BaseView(fragment), WebViewCallback, ConfigurationListener, PageScrollListener {
    val readContentLayer: RelativeLayout
    val webView: MailContentWebView
    val endDivider: View
    /**
     * Owns the subscription, the disposables and the web view that onDestroy releases, so anything
     * added to them is torn down with this view.
     */
    val helper: MailContentWebViewManager
    
    val readMoreDownloadWrap: LinearLayout
    val downloadButton: Button
    val attachmentDivider: View
    
    val toggleImageLayer: LinearLayout
    val toggleImageGroupLayer: LinearLayout
    val toggleImageAddressLayer: LinearLayout
    val toggleImageButton: TextView
    val toggleImageAddressButton: TextView

    override fun onViewCreated() {}

    override fun bindViewModel() {
        // All three buttons share one listener class and differ only by the code passed: 0 for the
        // download button, 1 and 2 for the two image toggle buttons.
        downloadButton.setOnClickListener(ReadContentActionListener(this, 0))
        toggleImageButton.setOnClickListener(ReadContentActionListener(this, 1))
        toggleImageAddressButton.setOnClickListener(ReadContentActionListener(this, 2))
        
        val state = viewModel.threadHelper.decide()
        val size = EnvManager.getInstance().readSize
        helper.prepareWebView(state, size)
    }

    /**
     * Shows the image toggle group row and the attachment divider but hides the address row, so
     * after this call only the group row of the two toggle rows is visible.
     */
    fun showToggleImageLayers() {
        toggleImageLayer.visibility = View.VISIBLE
        attachmentDivider.visibility = View.VISIBLE
        toggleImageGroupLayer.visibility = View.VISIBLE
        toggleImageAddressLayer.visibility = View.GONE
    }

    override fun onEvent(disposables: CompositeDisposable) {
        // Events are mapped, then handled, and delivered on the main thread.
        // An error in the stream becomes an EVENT_NONE event; events pass only while the fragment
        // is added.
        val observable = viewModel.eventSubject
            .onErrorReturn { ReadEvent(EventType.EVENT_NONE) }
            .filter { ReadContentEventHandler(this, 0).invoke(it) as Boolean }
            .observeOn(AndroidSchedulers.mainThread())

        // The observer is built by hand so that it can be added to the caller's composite. An
        // exception thrown by the handler goes to Functions.ERROR_CONSUMER rather than to this
        // view.
        val subscribe = LambdaObserver<ReadEvent>(
            { ReadContentEventHandler(this, 1).invoke(it) },
            Functions.ERROR_CONSUMER,
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer<Disposable>()
        )
        observable.subscribe(subscribe)
            
        // Adding it to the passed composite lets the owner cancel this subscription together with
        // its others.
        disposables.add(subscribe)
    }

    /**
     * Finds the related-message view by exact class, so a subclass would not match. Example:
     * scrollY 0 with an expanded layer whose older-messages bottom is 300 and margin is 24 gives
     * 324, while scrollY 50 gives 50 whatever the layer.
     */
    override fun adjustProgress(scrollY: Int): Int {
        val relatedView = fragment.baseViews.firstOrNull {
            it.javaClass == RelatedMessageView::class.java
        } as? RelatedMessageView

        // At the top of the page, keep the content below the expanded related-message layer
        val adjustedY = if (scrollY == 0 && relatedView != null && relatedView.isExpanded) {
            val bottom = relatedView.olderMessagesLayout.bottom
            val marginTop = relatedView.baseActivity.resources.getDimensionPixelOffset(R.dimen.read_related_message_layer_margin_top)
            bottom + marginTop
        } else {
            scrollY
        }

        val threadKey = viewModel.getKey()
        // Logged as null when no related-message view is found.
        val expanded = relatedView?.isExpanded
        val logMsg = "[webview/scale] $threadKey $scrollY => newY=$adjustedY expanded:$expanded"
        Logger2.printLog(Log.VERBOSE, "MailContentWebView", logMsg)
        
        return adjustedY
    }

    override fun onPageSelected() {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageFinished() {
        fragment.hideContentLoading()
    }

    /**
     * The fragment's content loading indicator follows the web view's progress.
     */
    override fun showProgress(show: Boolean) {
        if (show) fragment.showContentLoading() else fragment.hideContentLoading()
    }

    /**
     * A page that never finished loading ends the loading display as a finished one does.
     */
    override fun onTimeout() {
        fragment.hideContentLoading()
    }

    override fun onPageReset() {}

    /**
     * The full download of the message failed: the content loading ends and the failure is shown;
     * the read-more row stays for another try.
     */
    fun onExceptionOnFullDownload() {
        fragment.hideContentLoading()
        fragment.showSnackbar(R.string.download_fail)
    }

    /**
     * Returns true only when the URL equals the download URL of a big attachment stored for this
     * account and message; a chooser dialog is then shown. It returns false otherwise, including
     * when the table query fails, so the web view handles the URL itself.
     */
    override fun shouldOverrideUrl(url: String): Boolean {
        val dao = MailDao.instance
        val accountId = viewModel.message.accountId
        val messageId = viewModel.message.id
        val db = dao.getWritableDatabase(appContext)
        val attachments = mutableListOf<AttachmentInfo>()

        try {
            // Rows come newest _id first, so if two stored rows share the URL, the one with the
            // highest _id is the match.
            val cursor = db.query(
                "BIG_ATTACHMENT",
                null,
                "account_id = ? AND message_id = ?",
                arrayOf(accountId.toString(), messageId.toString()),
                null,
                null,
                "_id DESC"
            )
            
            if (cursor != null) {
                cursor.use { c ->
                    if (c.moveToFirst()) {
                        do {
                            // Each column lookup throws if the column is missing. The catch below
                            // then logs it, and rows already added are still matched.
                            val index = c.getColumnIndexOrThrow("name")
                            val name = c.getString(index)
                            
                            val urlIndex = c.getColumnIndexOrThrow("url")
                            val attachUrl = c.getString(urlIndex)
                            
                            val accIndex = c.getColumnIndexOrThrow("account_id")
                            val accId = c.getLong(accIndex)
                            
                            val msgIndex = c.getColumnIndexOrThrow("message_id")
                            val msgId = c.getLong(msgIndex)
                            
                            val info = AttachmentInfo(accId, name, attachUrl, msgId)
                            attachments.add(info)
                        } while (c.moveToNext())
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.error("BIG_ATTACHMENT", "getBigAttachments", e)
        }

        val match = attachments.firstOrNull {
            it.downloadUrl == url
        } ?: return false

        // canPlay is true when the type contains video, image, application/pdf or the Office Open
        // XML prefix. A null type gives false, and the listener then receives an empty string.
        val mimeType = FileUtils.getMimeType(match.name)
        val canPlay = mimeType?.let {
            it.contains("video") || it.contains("image") || it.contains("application/pdf") || it.contains("application/vnd.openxmlformats")
        } ?: false

        val listener = BigAttachmentClickListener(this, match, url, mimeType.orEmpty())
        val dialog = BigAttachmentActionChooserDialog(baseActivity)
        dialog.clickListener = listener
        dialog.showPlay = canPlay
        // The dialog is handed to the fragment and then shown through it, so the fragment holds
        // the dialog that showDialog uses.
        fragment.dialog = dialog
        fragment.showDialog()

        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        // The web view refresh runs on the main thread 100 ms after the change, not at once.
        AppExecutor.runMainDelayed(100L, RefreshWebviewFunction(viewModel))
    }

    /**
     * The base teardown runs first. Each later step runs even if an earlier resource was already
     * released, and the web view is stopped and cleared last.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        
        val subscription = helper.subscription
        if (subscription != null) {
            MailUtils.closeIfOpen(subscription)
        }
        // Cleared even when it was already null, so a second destroy finds nothing to close.
        helper.subscription = null
        
        val disposables = helper.disposables
        // Skipped when already disposed. A throw during disposal is logged and not rethrown, so
        // the web view is still stopped.
        if (!disposables.isDisposed) {
            try {
                disposables.dispose()
            } catch (e: Throwable) {
                Logger2.error("extension", "tryIgnore", e)
            }
        }
        
        val mailWebView = helper.webView
        mailWebView.stopLoading()
        mailWebView.clearHistory()
        mailWebView.clearLoadState()
    }

    /**
     * All views come from the fragment binding at construction, so the binding must exist by then.
     * requireActivity throws if the fragment is not attached to an activity.
     */
    init {
        val activity = fragment.requireActivity() as BaseAppCompatActivity
        val pagerWrap = fragment.binding.readPagerWrap
        this.readContentLayer = fragment.binding.readContentLayer
        this.webView = fragment.binding.readContent
        this.endDivider = fragment.binding.endDivider
        
        this.helper = MailContentWebViewManager(activity, pagerWrap, viewModel, this)

        val moreDownloadLayout = fragment.binding.readMoreDownloadLayout
        // These casts throw at construction if the layout elements are of other types.
        this.readMoreDownloadWrap = moreDownloadLayout.container as LinearLayout
        this.downloadButton = moreDownloadLayout.btnMoreDownload as Button
        
        val attachmentGroup = fragment.binding.readAttachmentGroup
        this.attachmentDivider = attachmentGroup.hlistPaddingDivider
        
        val toggleGroup = fragment.binding.readToggleImageGroup
        this.toggleImageLayer = toggleGroup.rootView as LinearLayout
        this.toggleImageGroupLayer = toggleGroup.readToggleImageLayer as LinearLayout
        this.toggleImageAddressLayer = toggleGroup.readToggleImageAddressLayer as LinearLayout
        this.toggleImageButton = toggleGroup.readToggleImageBtn as TextView
        this.toggleImageAddressButton = toggleGroup.readToggleImageAddressBtn as TextView
    }
}
