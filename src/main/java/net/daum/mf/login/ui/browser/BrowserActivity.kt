/*
 * Hosts a WebView for the login flow and mirrors LoginWebViewModel's UI state onto it. The WebView
 * is built in code with its settings, cookie policy and clients. Three lifecycle-bound collectors
 * then turn the state's loading flag into a spinner, its result events into BrowserActionHandler
 * calls and its url actions into LoadUrlHandler calls. Back presses, file-chooser results and
 * pause/resume are passed to the WebView. A login still running at pause is picked up again
 * through the view model's delayed event on the next onResume.
 */
package net.daum.mf.login.ui.browser

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import common.WebViewUtils
import databinding.DaumLoginSdkBrowserActivityBinding
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import mail.login.MailLoginSdk
import loginsdk.R
import app.browser.BrowserActionHandler
import app.browser.BrowserChromeClient
import app.browser.BrowserFinishAction
import app.browser.BrowserWebViewClient
import app.browser.LoadUrlHandler
import app.browser.LoginWebViewModel

class BrowserActivity : AppCompatActivity() {

    val viewModel: LoginWebViewModel by viewModels()

    lateinit var binding: DaumLoginSdkBrowserActivityBinding
    var webView: WebView? = null
    private var chromeClient: BrowserChromeClient? = null

    /**
     * The picker's result code and data are parsed into the URI array WebView expects and handed
     * to the chrome client's pending callback; nothing happens if no client or callback exists.
     */
    private val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        chromeClient?.pendingFileCallback?.invoke(WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data))
    }

    /**
     * Starts disabled, and onCreate enables it. While a page is loading, a back press is consumed
     * and ignored; otherwise it steps back through the page history and only cancels and closes
     * once no history is left.
     */
    val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (!viewModel.uiStateHolder.value.isLoading) {
                val webView = this@BrowserActivity.webView
                if (webView != null && webView.canGoBack()) {
                    webView.goBack()
                    return
                }
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * The transition override has to follow super.finish so that it replaces the exit animation.
     */
    override fun finish() {
        super.finish()
        if (viewModel.disableTransition) {
            overridePendingTransition(0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        window.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.daum_login_sdk_background))
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        window.addFlags(Int.MIN_VALUE)
        window.statusBarColor = ContextCompat.getColor(this, R.color.daum_login_sdk_background)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
            resources.getBoolean(R.bool.daum_login_sdk_light_status_bar)
        val browserBinding = DaumLoginSdkBrowserActivityBinding.inflate(layoutInflater)
        this.binding = browserBinding
        setContentView(browserBinding.root)
        val webView = WebView(this).apply {
            settings.run {
                javaScriptEnabled = true
                // Pages that declare no charset are decoded as EUC-KR.
                defaultTextEncodingName = "EUC-KR"
                allowFileAccess = false
                allowContentAccess = false
                setSupportMultipleWindows(false)
                setNeedInitialFocus(false)
                useWideViewPort = true
                loadWithOverviewMode = true
                loadsImagesAutomatically = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
                // Every load goes to the network rather than the HTTP cache.
                cacheMode = WebSettings.LOAD_NO_CACHE
                // HTTP subresources are blocked inside HTTPS pages.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                // Appends the SDK marker to the default user agent instead of replacing it.
                userAgentString = "${userAgentString} DLSDKA/4.1.7"
            }
            CookieManager.getInstance().run {
                setAcceptCookie(true)
                // Third-party cookies are turned on for this WebView only.
                setAcceptThirdPartyCookies(this@apply, true)
            }
            webViewClient = BrowserWebViewClient(
                this@BrowserActivity,
                viewModel,
                BrowserFinishAction(this@BrowserActivity)
            )
            chromeClient = BrowserChromeClient(this, this@BrowserActivity, filePickerLauncher)
            setWebChromeClient(chromeClient)
        }
        // -1 is MATCH_PARENT for both width and height.
        binding.webViewContainer.addView(webView, -1, -1)
        // onResume reaches the WebView only through the field assigned below, so a WebView created
        // while the activity is already resumed is resumed here.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            webView.onResume()
        }
        this.webView = webView
        // flowWithLifecycle collects only while the activity is at least STARTED, and
        // distinctUntilChanged toggles the spinner only when the flag flips.
        viewModel.uiStateHolder
            .flowWithLifecycle(lifecycle)
            .map { it.isLoading }
            .distinctUntilChanged()
            .onEach { isLoading ->
                binding.loading.visibility = if (isLoading) View.VISIBLE else View.GONE
            }
            .launchIn(lifecycleScope)
        // Each non-null result event is acted on by BrowserActionHandler, which then clears it.
        viewModel.uiStateHolder
            .flowWithLifecycle(lifecycle)
            .map { it.result }
            .filterNotNull()
            .onEach { event ->
                BrowserActionHandler(event, this).handle()
            }
            .launchIn(lifecycleScope)
        viewModel.uiStateHolder
            .flowWithLifecycle(lifecycle)
            .map { it.action }
            .filterNotNull()
            .onEach { urlHolder ->
                LoadUrlHandler(urlHolder, this).handle()
            }
            .launchIn(lifecycleScope)
        val viewModel = viewModel
        // The initial load runs in the view model's scope rather than the activity's.
        viewModel.viewModelScope.launch {
            viewModel.loadInitialPage()
        }
        // Suppresses the enter animation when the view model asks for no transitions.
        if (viewModel.disableTransition) {
            overridePendingTransition(0, 0)
        }
        onBackPressedDispatcher.addCallback(this, backCallback)
        // The enabled state is set once, from the loading flag and back history at this moment.
        backCallback.isEnabled = viewModel.uiStateHolder.value.isLoading || webView.canGoBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.let { WebViewUtils.release(it) }
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
        // pauseTimers pauses JavaScript timers and layout for every WebView in the process, so it
        // runs only when MailLoginSdk.sessionFlag is set, and onResume mirrors this.
        if (MailLoginSdk.sessionFlag) {
            webView?.pauseTimers()
        }
        // Remember whether a login was running so that onResume can pick it up again
        viewModel.pendingRedirect = viewModel.loginInProgress
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
        if (MailLoginSdk.sessionFlag) {
            webView?.resumeTimers()
        }
        val viewModel = viewModel
        // The flag is cleared before the launch, so a later resume does not emit the event again.
        if (viewModel.pendingRedirect) {
            viewModel.pendingRedirect = false
            val coroutineScope = viewModel.viewModelScope
            coroutineScope.launch {
                viewModel.emitDelayedEvent()
            }
        }
    }
}
