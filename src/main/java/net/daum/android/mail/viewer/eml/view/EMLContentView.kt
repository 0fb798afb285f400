/*
 * Shows the parsed eml body in a web view and ties the loading dialog to that page. bindViewModel
 * builds a MailContentWebViewManager on the readWrap container and registers this view as its
 * callback. onEvent subscribes to the presenter's renderEvents on the main thread and adds the
 * subscription to the disposables the base view passes in.
 */
package net.daum.android.mail.viewer.eml.view

import account.login.ConsumerAdapter
import mail.widget.LoadingDialog
import io.reactivex.disposables.CompositeDisposable
import mail.header.handlers.EmlBindHandler
import mail.header.handlers.ErrorLogger
import app.eml.EmlViewerPresenter
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.viewer.eml.EMLReaderActivity
import app.state.MailContentWebViewManager
import io.reactivex.android.schedulers.AndroidSchedulers
import app.webview3.WebViewCallback

class EMLContentView(
    val activity: EMLReaderActivity,
    val viewModel: EmlViewerPresenter,
) : BaseView(activity), WebViewCallback {

    /**
     * Assigned only in bindViewModel, so it throws if it is read before binding.
     */
    lateinit var webViewManager: MailContentWebViewManager

    override fun run() {

    }

    /**
     * Hands the progress offset back unchanged.
     */
    override fun adjustProgress(offset: Int): Int = offset

    override fun shouldOverrideUrl(url: String): Boolean = false

    override fun bindViewModel() {
        webViewManager = MailContentWebViewManager(
            activity, activity.binding.readWrap, viewModel, this
        )
    }

    override fun onEvent(disposables: CompositeDisposable) {
        disposables.add(
            viewModel.renderEvents
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ConsumerAdapter(16, EmlBindHandler(this, 1)),
                    ConsumerAdapter(17, ErrorLogger.BIND_ERROR)
                )
        )
    }

    override fun onPageFinished() {
        // Closes the dialog that EMLReaderActivity.onStart opened.
        LoadingDialog.dismissSafely()
    }

    /**
     * The loading dialog follows the web view's progress.
     */
    override fun showProgress(show: Boolean) {
        if (show) LoadingDialog.show(activity) else LoadingDialog.dismissSafely()
    }

    /**
     * A page that never finished loading closes the loading dialog as a finished one does.
     */
    override fun onTimeout() {
        LoadingDialog.dismissSafely()
    }
}
