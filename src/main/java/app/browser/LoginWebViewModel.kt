/*
 * Holds the login browser screen's state and decides, for each URL the WebView is about to load,
 * whether the page loads or the view model handles it. Helper coroutines in this package write the
 * uiState flow, mostly through compare-and-set loops, and the screen reads the read-only
 * uiStateHolder. handleUrl returns 1 when the WebView should load the URL and 2 when an alert, a
 * login launch, a background job or an external app consumed it. ContinueUrlCoroutine calls it
 * again for the continue target after logout.
 */
package app.browser

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.webkit.WebView
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account2.AccountLauncher
import app.account2.ReferrerLoader
import app.account2.LoginUrls
import app.account2.TrialStatusChecker
import app.login.Login
import app.login.web.AuthStateHolder
import app.mail.task.AlertModel
import app.mail.util2.MailUtils
import dialog.DialogTexts
import app.text.PlainText
import app.text.ResourceText
import app.util.ContextUtils
import java.net.URISyntaxException
import java.util.regex.Pattern
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import mail.login.R

class LoginWebViewModel(val savedState: SavedStateHandle) : ViewModel() {

    var pendingRedirect: Boolean = false
    /**
     * In-memory twin of the saved unify_daum_handled flag; HandleUnifyDaumCoroutine compares the
     * two to spot a recreated view model.
     */
    var unifyDaumHandled: Boolean = false
    /**
     * Cleared by LoginResultHandler whenever a Kakao SDK login reports back.
     */
    var loginInProgress: Boolean = false
    /**
     * Evaluated once, from the saved start URL, when the view model is built.
     */
    val isDaumLoginUrl =
        LoginUrls.isIntegrationUrl(savedState.get<String>("url"))
    val uiState = MutableStateFlow(
        BrowserUiState(
            isLoading = false, action = null, result = null
        )
    )
    val uiStateHolder = uiState.asStateFlow()

    /**
     * The launching intent may ask for the browser to open and close without animation.
     */
    val disableTransition: Boolean
        get() = savedState.get<Boolean>("disableTransition") ?: false

    /**
     * Shows the saved start URL: an integration URL only shows loading, any other URL is handed to
     * the screen to load.
     */
    suspend fun loadInitialPage() {
        HandleUnifyDaumCoroutine(this).invoke()
    }

    /**
     * After the screen comes back, a login that is still running is reported as timed out.
     */
    suspend fun emitDelayedEvent() {
        DelayedEventJob(this).run()
    }


    /**
     * Returns 1 only for a non-portal, non-integration URL that no earlier branch consumed, and
     * every other path returns 2. Branches are tried in order: logout, login form, login URL, glue
     * actions, then external schemes.
     */
    fun handleUrl(view: WebView, url: String): Int {
        if (LoginUrls.isLogoutUrl(url)) {
            // The account exists only when the auth state is a Login; otherwise the general logout
            // message is used.
            val account = (AuthStateHolder.stateFlow.value as? Login)?.account
            val message = if (account != null && account.isSimpleAccount) {
                ResourceText(R.string.daum_login_sdk_logout_message_simple_account)
            } else {
                ResourceText(R.string.daum_login_sdk_logout_message)
            }

            val alertModel = AlertModel(
                message = message,
                okText = DialogTexts.defaultButtonText(),
                // OK logs out and goes on to the logout URL's continue page.
                onOk = { viewModelScope.launch { ContinueUrlCoroutine(this@LoginWebViewModel, url, view).invoke() } },
                cancelText = ResourceText(android.R.string.cancel),
            )
            MailUtils.updateState(uiState, ShowAlertAction(alertModel))
            return 2
        } else {
            // Both callbacks capture the auth state as it is at this call; the login form launch
            // gets the first and the login URL launch the second.
            val loginCallback = WebMessageHandler(
                AuthStateHolder.stateFlow.value,
                this,
                view,
                1,
            )
            if (LoginUrls.isLoginFormUrl(url)) {
                val activity = ContextUtils.findActivity(view.context)
                // Without an activity, a login form URL falls through to the login URL checks. The
                // launch gets the URL's url parameter, or an empty string.
                if (activity != null) {
                    val targetUrl = Uri.parse(url).getQueryParameter("url")
                    ActivityLaunchLambda(20, activity, targetUrl.orEmpty(), loginCallback, null).invoke()
                    return 2
                }
            }

            val continueCallback = WebMessageHandler(
                AuthStateHolder.stateFlow.value,
                this,
                view,
                0,
            )
            if (LoginUrls.isLoginUrl(url)) {
                val recentLaunches = TrialStatusChecker.cache
                // Entries are read as elapsed-realtime milliseconds. A miss clears every entry,
                // not just this URL's, and allows the launch. For example, an entry of 10000
                // blocks this URL until the clock reaches 15000.
                val lastLaunch = recentLaunches[url] as Long?
                val lastLaunchTime = if (lastLaunch != null) {
                    lastLaunch
                } else {
                    recentLaunches.clear()
                    0L
                }
                // The same URL is not launched again within 5 seconds
                if (lastLaunchTime == 0L || SystemClock.elapsedRealtime() >= lastLaunchTime + 5000L) {
                    val uri = Uri.parse(url)
                    val oauthRedirectRegex =
                        Regex(".*kakao[0-9a-fA-F]+(://|%(25)*3[aA]%(25)*2[fF]%(25)*2[fF])oauth.*")
                    if (!oauthRedirectRegex.matches(uri.encodedQuery ?: "")) {
                        val activity = ContextUtils.findActivity(view.context)
                        if (activity != null) {
                            val continueUrl = Uri.parse(url).getQueryParameter("continue")
                            val launcher = ActivityLaunchLambda(9, activity, url, continueCallback, continueUrl)
                            // The referrer load runs in TrialStatusChecker.scope rather than
                            // viewModelScope. It gets the launcher and the continue target, which
                            // is empty if absent.
                            TrialStatusChecker.scope.launch {
                                ReferrerLoader(false, url, continueCallback, continueUrl.orEmpty(), launcher).load()
                            }
                            return 2
                        }
                    }
                }
            }

            // The glue actions match anywhere in the URL and never return early, so they end at
            // the final return of 2 and the WebView does not load them.
            if (url.isNotBlank() && url.contains("daumloginglue://login?action=updatelogininfo")) {
                viewModelScope.launch {
                    MailCreationJob(this@LoginWebViewModel, url).run()
                }
            } else if (url.isNotBlank() && url.contains("daumloginglue://login?action=withdrawmember")) {
                viewModelScope.launch {
                    SuspendRequestJob(this@LoginWebViewModel).run()
                }
            } else if (url.isNotBlank() && url.contains("daumloginglue://error")) {
                val errorMessage = Uri.parse(url).getQueryParameter("message")
                // A missing or blank message consumes the URL without showing anything.
                if (errorMessage != null && errorMessage.isNotBlank()) {
                    val alertModel = AlertModel(
                        message = PlainText(errorMessage),
                        onOk = SendEventLambda(this, 0),
                    )
                    MailUtils.updateState(uiState, ShowAlertAction(alertModel))
                }
            } else if (!LoginUrls.isPortalUrl(url)) {
                val longTapActivity = ContextUtils.findActivity(view.context)
                // External apps are started only from an activity that is neither finishing nor
                // destroyed.
                if (longTapActivity != null && !longTapActivity.isFinishing && !longTapActivity.isDestroyed) {
                    // Web and inline schemes such as http, file, data or javascript stay in the
                    // WebView. Other schemes, such as intent: or an app's own scheme, are parsed
                    // as intents. A URL that fails to parse gives null and goes on to the
                    // integration check.
                    val externalSchemePattern = Pattern.compile(
                        "(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|content|javascript):)(.*)"
                    )
                    if (!externalSchemePattern.matcher(url).matches()) {
                        val intent: Intent? = try {
                            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        } catch (e: URISyntaxException) {
                            null
                        }

                        if (intent != null) {
                            // From Android R the intent is started directly, and a missing handler
                            // shows up as ActivityNotFoundException. Older versions check
                            // resolveActivity first.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                try {
                                    // Adding BROWSABLE and nulling the component, on the intent
                                    // and on its selector, limits the match to activities that
                                    // accept links from a browser rather than a component named by
                                    // the URL.
                                    intent.addCategory("android.intent.category.BROWSABLE")
                                    intent.component = null
                                    val selector = intent.selector
                                    if (selector != null) {
                                        selector.addCategory("android.intent.category.BROWSABLE")
                                        selector.component = null
                                    }
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    // True only if a new activity was started. False, when this
                                    // activity is the best match, falls through to the integration
                                    // check.
                                    val startedIfNeeded =
                                        longTapActivity.startActivityIfNeeded(intent, -1)
                                    if (startedIfNeeded) {
                                        return 2
                                    }
                                } catch (e: ActivityNotFoundException) {
                                    val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                                    // A browser_fallback_url is loaded in the WebView only if it
                                    // is non-empty and matches UrlPatterns.fallbackUrl. Otherwise
                                    // the named package's store page is tried, and if that also
                                    // fails the URL falls through.
                                    if (!(fallbackUrl == null || fallbackUrl.length == 0) && UrlPatterns.fallbackUrl.matcher(
                                            fallbackUrl
                                        ).matches()
                                    ) {
                                        view.loadUrl(fallbackUrl)
                                        return 2
                                    }
                                    val packageName = intent.`package`
                                    if (packageName != null && AccountLauncher.openMarketDetails(longTapActivity, packageName)) {
                                        return 2
                                    }
                                }
                            } else {
                                val packageManager = longTapActivity.packageManager
                                val resolveInfo =
                                    packageManager.resolveActivity(intent, 0)
                                if (resolveInfo == null) {
                                    val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                                    if (!(fallbackUrl == null || fallbackUrl.length == 0) && UrlPatterns.fallbackUrl.matcher(
                                            fallbackUrl
                                        ).matches()
                                    ) {
                                        view.loadUrl(fallbackUrl)
                                        return 2
                                    }

                                    val packageName = intent.`package`
                                    if (packageName != null && AccountLauncher.openMarketDetails(longTapActivity, packageName)) {
                                        return 2
                                    }
                                }

                                // Reached when an activity resolved, or when no fallback worked;
                                // the start is attempted either way.
                                intent.addCategory("android.intent.category.BROWSABLE")
                                intent.component = null
                                val selector = intent.selector
                                if (selector != null) {
                                    selector.addCategory("android.intent.category.BROWSABLE")
                                    selector.component = null
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                // runCatching turns any exception from the start into false, so
                                // the URL falls through instead of crashing.
                                val result = runCatching {
                                    longTapActivity.startActivityIfNeeded(
                                        intent,
                                        -1
                                    )
                                }.getOrDefault(false)
                                if (result) {
                                    return 2
                                }
                            }
                        }
                    }
                }

                // For example, an https page outside the portal returns 1 and loads. An
                // integration URL instead shows loading with STAY and is consumed.
                if (!LoginUrls.isIntegrationUrl(url)) {
                    return 1
                } else {
                    viewModelScope.launch {
                        SetLoadingCoroutine(this@LoginWebViewModel).invoke()
                    }
                }
            } else if (!uiState.value.isLoading) {
                MailUtils.updateState(uiState, NavigationCommand.NONE)
            }
        }
        return 2
    }
}
