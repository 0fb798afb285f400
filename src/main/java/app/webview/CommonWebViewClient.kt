package app.webview

import android.widget.Toast
import android.util.Log
import app.ui.LogHelper
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Browser
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.address.ResetAction
import app.base.BaseActivity
import app.folder.AppUtils
import app.folder.SchemeRequest
import app.mail.util.MailUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.view.animation.startActivityFromContext
import app.view.animation.toPairOrNull
import app.webview2.NoOpIntentConsumer
import app.webview2.WebViewIntentHelper
import mail.sync4.MailHelper
import net.daum.android.mail.R
import java.util.regex.Pattern

open class CommonWebViewClient(
        private val context: Context,
        private val whiteListUrls: ArrayList<String>,
        private val interceptEnabled: Boolean) : WebViewClient() {

    /**
     * Stays false until a page finishes, so while a page is loading ordinary links are never
     * intercepted.
     */
    private var pageFinished = false

    init {
        // These hosts are added to the list the caller passed in, and isListedHost matches them
        // together with the caller's own entries.
        whiteListUrls.add("member.mail.example")
        whiteListUrls.add("logins.mail.example")
    }

    @Deprecated("Deprecated in Java")
    final override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Legacy string overload. Its fallback calls the matching superclass overload, so
        // unhandled URLs keep the platform's default behaviour.
        return handleUrlLoading(url) { super.shouldOverrideUrlLoading(view, url) }
    }

    /**
     * Returns true when the URL was handled here and the WebView must not load it. For URLs left
     * to the WebView, fallback supplies the answer.
     */
    fun handleUrlLoading(url: String?, fallback: () -> Boolean): Boolean {
        Logger2.printLog(Log.VERBOSE, "CommonWebviewClient", "[common/webview] shouldOverrideUrlLoading " + url)

        var shouldOverrideUrlLoading = false

        // A null URL is parsed as an empty string, so it never matches mailto and falls through to
        // the last branch.
        if (SchemeRequest(url ?: "").scheme == "mailto") {
            val msc: SchemeRequest = SchemeRequest(url?: "")
            // Only a BaseActivity can open the compose screen. From any other context the mailto
            // link is not consumed, and the method returns false.
            val activity = context as? BaseActivity
            if (activity != null) {
                val uri = msc.uri
                Logger2.printLog(Log.INFO, "CommonWebviewClient", "[common/webview] consume processMailToScheme link $uri")
                val intent = Intent()
                intent.data = uri
                AppUtils.startWriteByScheme(activity, intent)
                shouldOverrideUrlLoading = true
            }
        } else if (url?.startsWith("ftp://") == true || url?.startsWith("ftps://") == true || url?.startsWith("market://") == true || url?.startsWith("solmail://") == true || url?.startsWith("daummail://") == true) {
            // These schemes are always reported as consumed, with NO_OP passed as the intent
            // consumer.
            WebViewIntentHelper.processViewIntent(context, url, NoOpIntentConsumer.NO_OP)
            return true

        } else if (url?.startsWith("kakaobizchat://") == true) {
            Logger2.printLog(Log.INFO, "CommonWebviewClient", "[common/webview] consume biz-talk " + url)
            val uri: Uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
            // FLAG_ACTIVITY_NEW_DOCUMENT opens the target as its own task entry, and
            // EXTRA_APPLICATION_ID names this package as the caller.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT

            val notResolved = ResetAction(context, 2)

            // startActivity is called only when some activity resolves the intent; otherwise
            // notResolved runs. The link is consumed either way.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                notResolved()
            }
            return true

        } else if (url?.startsWith("intent://") == true) {
            if (url.contains("#Intent") && url.endsWith("end")) {
                Logger2.printLog(Log.INFO, "CommonWebviewClient", "[common/webview] consume processMailAppCustomScheme intent:// $url")
                var scheme: String? = null
                try {
                    val schemeMatcher = Pattern.compile("scheme=([a-z:/]+)").matcher(url)
                    if (schemeMatcher.find() && schemeMatcher.groupCount() > 0) {
                        scheme = schemeMatcher.group(1)
                    }
                } catch (thr: Throwable) {
                    // A failure is logged and leaves scheme null. For NotModifiedException only
                    // its message is logged.
                    if (thr is NotModifiedException) {
                        LogHelper.logWithPrefix("tryOrNull ", thr.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", thr)
                    }
                }

                var packageName: String? = null
                try {
                    // Same approach for the package: the example above yields com.b. A digit or an
                    // uppercase letter ends the capture.
                    val packageNameMatcher = Pattern.compile("package=([a-z.]+)").matcher(url)
                    if (packageNameMatcher.find() && packageNameMatcher.groupCount() > 0) {
                        packageName = packageNameMatcher.group(1)
                    }
                } catch (thr: Throwable) {
                    if (thr is NotModifiedException) {
                        LogHelper.logWithPrefix("tryOrNull ", thr.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", thr)
                    }
                }


                // When this is null the branch is skipped and the method returns false below, so
                // the WebView is told it may load the URL.
                if ((scheme toPairOrNull packageName) != null) {
                    // A link whose package is this app is not launched; a toast is shown instead.
                    if (packageName != MailUtils.getApplicationInstance().packageName) {
                        val appUrl = Uri.parse(scheme)
                        val intent = Intent(Intent.ACTION_VIEW, appUrl)
                        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                        // setPackage limits resolution to the named package, so the
                        // resolveActivity check below succeeds only if that package can handle the
                        // URI.
                        intent.setPackage(packageName)

                        if (intent.resolveActivity(context.packageManager) != null) {
                            context.startActivityFromContext(intent)
                        } else {
                            // When the target package cannot handle the intent, its store details
                            // link is opened in a browser.
                            val marketUrl = "market://details?id=${packageName!!}"
                            AppUtils.openUrlInBrowser(context, marketUrl)
                        }
                    } else {
                        MailHelper.makeToastFromContext(MailUtils.getApplicationInstance(), R.string.toast_already_running, Toast.LENGTH_LONG, 0).show()
                    }
                    return true
                }
            }
        } else {
            // Listed hosts and their subdomains are always left to the superclass, even after a
            // page has finished.
            for (listedUrl: String in whiteListUrls) {
                if (url != null && isListedHost(url, listedUrl)) {
                    return fallback()
                }
            }
            // Interception needs all three conditions: it was enabled at construction, a page has
            // finished (so redirects during a load pass through), and the URL is not null.
            if (interceptEnabled && pageFinished && url != null) {
                // The consumer hands the intent, serialized as an intent: URI string, to the
                // superclass string overload with a null view.
                WebViewIntentHelper.processViewIntent(context, url) { intent -> super.shouldOverrideUrlLoading(null, intent?.toUri(Intent.URI_INTENT_SCHEME).toString()) }
                return true

            } else {
                return fallback()
            }
        }

        return shouldOverrideUrlLoading
    }

    private fun isListedHost(url: String, listedUrl: String): Boolean {
        // A URL that parses without a host is never treated as listed.
        val host = Uri.parse(url).host ?: return false
        val listedHost = Uri.parse(if (listedUrl.contains("://")) listedUrl else "https://$listedUrl").host
        if (listedHost.isNullOrEmpty()) {
            return false
        }
        return host.equals(listedHost, ignoreCase = true) || host.endsWith(".$listedHost", ignoreCase = true)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // From here on, non-listed links may be intercepted if interception is enabled.
        pageFinished = true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Cleared at every navigation start, so interception pauses until this page finishes.
        pageFinished = false
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        val errorCode: Int? = error?.errorCode
        val errorDescription: CharSequence? = error?.description
        val requestUrl: Uri? = request?.url
        // view?.toString() adds the WebView object's string form to the log. Both error callbacks
        // log only and change no state.
        val commonUrl: String? = view?.toString()
        Logger2.debug("CommonWebviewClient", "[common/webview] onReceivedError errorCode=${errorCode} description=${errorDescription} url=${requestUrl} ${commonUrl}")
    }

    final override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        val statusCode: Int? = errorResponse?.statusCode
        val reasonPhrase: String? = errorResponse?.reasonPhrase
        val requestUrl: Uri? = request?.url
        val commonUrl: String? = view?.toString()
        Logger2.debug("CommonWebviewClient", "[common/webview] onReceivedHttpError error:${statusCode} desc:${reasonPhrase}  url:${requestUrl} ${commonUrl}")
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url: String? = request?.url?.toString()
        // The request overload runs the same logic. A null request gives a null URL, which the
        // final branch passes to fallback.
        return handleUrlLoading(url) { super.shouldOverrideUrlLoading(view, request) }
    }

    /**
     * Starts with an empty whitelist, which init fills with the two built-in hosts, and turns
     * interception on.
     */
    constructor(context: Context) : this(context, ArrayList<String>(), true)
}
