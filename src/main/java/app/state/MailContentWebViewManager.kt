/*
 * Ties one read screen's content WebView, its outer ReadScrollView and the content wrapper, all
 * found under the root view at construction, to the read view model and a WebViewCallback.
 * prepareWebView sets zoom, layout, clients and image-blocking state on the WebView. loadContent
 * and show push a mail body through ShowContentEmitter on the main thread, and reset stops loading
 * and clears the layout. Load events go into a PublishSubject through emitEvent and reach
 * observeEvent subscribers. Vertical scrolling is driven on the outer scroll view, while the
 * WebView is held at vertical offset 0.
 */
package app.state

import android.content.pm.PackageManager
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import app.download4.ActionLambda
import app.base.BaseActivity
import app.base.BaseAppCompatActivity
import app.folder.AppExecutor
import app.folder.EventType
import app.mail.loader.ActionConsumer
import app.mail.loader.WebViewImageState
import app.read.load.CommonWebViewClient
import app.search.ui.ServiceLocator
import app.settings.ThemeResolver
import app.ui.Logger2
import app.util3.AccessibilityUtils
import app.view.animation.maskString
import app.view.animation.postEvent
import app.webview3.ProgressWebChromeClient
import app.webview3.WebViewCallback
import l5.ItemClickListener
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.common.view.ReadScrollView
import net.daum.android.mail.read.view.webview.MailContentWebView
import read.pager.BaseReadViewModel
import show.ShowContentEmitter
import io.reactivex.Completable
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.internal.functions.Functions
import io.reactivex.disposables.Disposable

class MailContentWebViewManager(
    activity: BaseAppCompatActivity,
    rootView: ViewGroup,
    viewModel: BaseReadViewModel,
    viewAction: WebViewCallback
) {
    val activity: BaseActivity
    val rootView: ViewGroup
    val viewModel: BaseReadViewModel
    val viewAction: WebViewCallback

    /**
     * Holds the last show started by loadContent, which closes it before storing the next one.
     */
    var subscription: io.reactivex.disposables.Disposable? = null

    val scrollView: ReadScrollView
    val webView: MailContentWebView // 웹뷰 본문 영역

    val contentWrap: ViewGroup

    /**
     * A PublishSubject keeps no history, so events emitted before observeEvent subscribes are
     * never delivered.
     */
    val webViewEvents: io.reactivex.subjects.PublishSubject<Any> = io.reactivex.subjects.PublishSubject.create()

    val disposables: io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()

    init {
        this.activity = activity
        this.rootView = rootView
        this.viewModel = viewModel
        this.viewAction = viewAction
        this.scrollView = rootView.findViewById(R.id.read_scroll)
        this.webView = rootView.findViewById(R.id.read_content)
        // Dark mode is applied here and again in prepareWebView, unless that load sets
        // tempLightModeTheme.
        ThemeResolver.applyWebViewDarkMode(webView)

        this.contentWrap = rootView.findViewById(R.id.read_content_wrap)

        // The accessibility delegate is installed only if touch exploration is active at
        // construction; turning it on later does not add it.
        if (AccessibilityUtils.isTouchExplorationActive(activity)) {
            androidx.core.view.ViewCompat.setAccessibilityDelegate(webView, ItemClickListener(webView, 7))
        }
    }

    fun emitEvent(event: LoadEvent) {
        webViewEvents.postEvent(event)
    }

    fun scrollToTop() {
        Logger2.printLog(
            Log.VERBOSE, "MailContentWebView",
            "[webview/scale] " + viewModel.getKey() + " nestedScrollTo px=0 py=0"
        )

        webView.scrollTo(0, 0)
        // The outer scroll target is whatever adjustProgress maps 0 to, which need not be 0.
        val calc: Int = viewAction.adjustProgress(0)
        scrollView.scrollTo(0, calc)
    }

    fun scrollToPosition(py: Int) {
        Logger2.printLog(
            Log.VERBOSE, "MailContentWebView",
            "[webview/scale] " + viewModel.getKey() + " nestedScrollTo py=" + py +
                " calculated=" + viewAction.adjustProgress(py) + " contentWrapHeight=" + contentWrap.height
        )

        // The WebView keeps its horizontal offset, but its own vertical offset goes to 0, so the
        // position py becomes purely the outer scroll view's offset via adjustProgress.
        webView.scrollTo(webView.scrollX, 0)
        scrollView.scrollTo(scrollView.scrollX, viewAction.adjustProgress(py))
    }

    /**
     * The returned Disposable is the observer itself, so disposing it stops any further handler
     * calls.
     */
    fun observeEvent(handler: ActionLambda): io.reactivex.disposables.Disposable {
        // Repeats of one event under the same key are dropped; an error ends the stream with
        // EVENT_EXCEPTION_IGNORE.
        val disposable: io.reactivex.Observable<Any> =
            webViewEvents.distinctUntilChanged(ActionLambda(this, 7)::invoke)
                .onErrorResumeNext(WebViewEventIgnoreListener())
        // The first consumer wraps handler and the second LOG_EXCEPTION. If the onNext consumer
        // throws, LambdaObserver disposes itself and routes the exception to the error consumer,
        // so later events are not delivered.
        val dispose = LambdaObserver<Any>(ActionConsumer(24) { handler.invoke(it) }, ActionConsumer(25) { WebViewEventLambda.LOG_EXCEPTION.invoke(it as Any) }, Functions.EMPTY_ACTION, Functions.emptyConsumer<Disposable>())
        disposable.subscribe(dispose)

        return dispose
    }

    /**
     * readSize and the image state are stored on loadParam, so they apply to what is loaded after
     * this call.
     */
    fun prepareWebView(webViewAllowImageState: WebViewImageState, readSize: Int) {
        Logger2.printLog(Log.VERBOSE, "MailContentWebView", "[webview] prepareWebView")

        webView.apply {
            stopLoading()
            resetLayout()

            // When loadParam.tempLightModeTheme is set, dark mode is not re-applied here.
            if (!loadParam.tempLightModeTheme) {
                ThemeResolver.applyWebViewDarkMode(this)
            }

            Logger2.printLog(
                Log.INFO, "MailContentWebViewManager",
                "[webview] ${viewModel.getKey()}/${viewModel.getMailId2().maskString()} configure webview readSize=$readSize webViewAllowImageState=$webViewAllowImageState"
            )

            scrollView.setWebViewScrollDelegate(this)
            setMailCustomImageLongClickAction {
                viewModel.removeMessage(it)
                true
            }
            loadParam.readSize = readSize
            loadParam.webViewAllowImageState = webViewAllowImageState
            // Network loading is blocked exactly when images are not unblocked; for example,
            // isImageUnblocked false gives setNetworkBlocked(true).
            setNetworkBlocked(!webViewAllowImageState.isImageUnblocked)
            // Initial scale 1, together with useWideViewPort and loadWithOverviewMode, lets the
            // page open zoomed out to its full width.
            setInitialScale(1)
            setWebChromeClient(ProgressWebChromeClient())
            setWebViewClient(this@MailContentWebViewManager, CommonWebViewClient(activity, this@MailContentWebViewManager))
            settings.apply {
                setSupportZoom(true)
                // On-screen zoom buttons are shown only on devices without multitouch, where pinch
                // zoom is unavailable.
                setDisplayZoomControls(
                    !viewModel.appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                )
                javaScriptEnabled = false
                builtInZoomControls = true
                loadWithOverviewMode = true
                useWideViewPort = true
                setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING)
            }
        }
        if (MailApplication.debugForceLog) {
            // This setting is static and covers every WebView in the process, not only this one.
            WebView.setWebContentsDebuggingEnabled(true)
        }

        webView.scrollTo(0, 0)
    }

    /**
     * Loading stops and the layout resets at once. Hiding the progress indicator is debounced by
     * 200 ms under the same job key that loadContent uses.
     */
    fun reset() {
        Logger2.debug("MailContentWebView", "[webview] reset")

        webView.apply {
            stopLoading()
            resetLayout()
        }

        AppExecutor.debounceByKeyDelay(jobKey = viewModel.jobKey(EventType.REDUCE_TOO_MANY_CALL_SHOW), delay = 200L) {
            viewAction.showProgress(false)
        }
    }

    fun show(mailBody: String?, preloading: Boolean): io.reactivex.Completable {
        Logger2.printLog(
            Log.DEBUG, "MailContentWebViewManager",
            "[webview] [monitoring] show " + viewModel.getKey() + " preloading=" + preloading
        )
        // The Completable is cold, so ShowContentEmitter does nothing until it is subscribed.
        // subscribeOn runs it on the main thread, as WebView calls require, and observeOn delivers
        // completion there too.
        return ((Completable.create(ShowContentEmitter(4, this, mailBody, preloading))).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    fun loadContent(body: String, completeCallback: () -> Unit) {
        AppExecutor.debounceByKeyDelay(
            viewModel.jobKey(EventType.REDUCE_TOO_MANY_CALL_SHOW), 200L,
            Runnable {
                // Like the preloading show (DispatchRunnable 19), but a full show; the previous
                // show is closed first, and completeCallback runs once this one completes.
                subscription?.let { app.mail.util2.MailUtils.closeIfOpen(it) }
                subscription = app.mail.util2.MailUtils.subscribeCompletableDisposable(
                    show(body, false).doOnComplete { completeCallback() }, "asyncLastShow")
            }
        )
    }
}
