/*
 * Hosts a mail or EML body in a WebView and decides what happens to its requests and links. Page
 * lifecycle callbacks are logged, passed to the superclass and then forwarded in order to every
 * entry in listeners. Resource requests are checked first for sent-notification tracking URLs,
 * then for inline-image and asset paths served by resourceInterceptor, and only then handed to the
 * superclass. Link taps run through a fixed chain of checks: spam links, attachment links,
 * compose-frame addresses and signature URLs. Anything left goes to the superclass or out to an
 * external view intent.
 */
package app.read.load

import android.util.Log
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import app.folder.AppUtils
import app.mail.loader.SentNotiChecker
import app.mail.util.MailUtils
import app.read2.SslErrorEvent
import app.state.MailContentWebViewManager
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.view.animation.maskEmail
import app.view.animation.maskString
import app.webview3.BaseWebViewClient
import app.webview3.WebViewCallback
import app.base.BaseActivity
import app.download4.ActionLambda
import app.webview2.WebViewIntentHelper

import app.webview.CommonWebViewClient as BaseCommonWebViewClient
import app.webview2.AppStoragePathHandler
import androidx.webkit.WebViewAssetLoader
import app.attachment.Attachment
import mail.read.ReadViewModel

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.regex.Pattern

import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo

class CommonWebViewClient(
    val context: BaseActivity,
    val webViewManager: MailContentWebViewManager
) : BaseCommonWebViewClient(context) {

    private val viewModel = webViewManager.viewModel

    /**
     * The manager's view action, asked in shouldOverrideUrlLoading whether a tapped URL is an
     * attachment link that it consumes.
     */
    private val attachmentChecker: WebViewCallback = webViewManager.viewAction

    /**
     * Serves the message's inline images from the cache folder at the internal_cache paths that
     * the rendered body points at (mail: mailapp.example, EML viewer: viewer.example), and the
     * app's assets (loading image, blank pixel) at android_asset.
     */
    @Suppress("UNCHECKED_CAST")
    private val resourceInterceptor: WebViewAssetLoader = WebViewAssetLoader.Builder()
        .setDomain(if (viewModel is ReadViewModel) "mailapp.example" else "viewer.example")
        .setHttpAllowed(true)
        .addPathHandler(
            "/internal_cache/",
            AppStoragePathHandler(viewModel.appContext, AppUtils.getCacheDirectory(), viewModel.getItems() as List<Attachment>)
        )
        .addPathHandler("/android_asset/", WebViewAssetLoader.AssetsPathHandler(viewModel.appContext))
        .build()

    /**
     * Receivers of the forwarded callbacks, called in insertion order after this class has logged
     * and called its superclass.
     */
    val listeners = ArrayList<BaseWebViewClient>()

    /**
     * Key of the manager's current view model, used only as the log prefix.
     */
    fun getTag(): String {
        return webViewManager.viewModel.getKey()
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
        Logger2.printLog(
            Log.VERBOSE,
            "CommonWebviewClient",
            "[webview/client] ${getTag()} onLoadResource url:$url progress=${view?.progress}"
        )
        for (listener in listeners) {
            listener.onLoadResource(view, url)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Logger2.printLog(
            Log.VERBOSE,
            "CommonWebviewClient",
            "[webview/client] ${getTag()} onPageFinished url: $url message:" + viewModel.getMailId2().maskString()
        )
        for (listener in listeners) {
            listener.onPageFinished(view, url)
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Logger2.printLog(
            Log.VERBOSE,
            "CommonWebviewClient",
            "[webview/client] ${getTag()} onPageStarted url: $url message:" + viewModel.getMailId2().maskString()
        )
        for (listener in listeners) {
            listener.onPageStarted(view, url, favicon)
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        for (listener in listeners) {
            listener.onReceivedError(view, request, error)
        }
    }

    /**
     * The superclass is not called; the SSL handler is posted to the view model inside
     * SslErrorEvent instead of being answered here.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
        Logger2.printLog(
            Log.INFO,
            "CommonWebviewClient",
            getTag() + " onReceivedSslError " + error.url
        )
        viewModel.postEvent(SslErrorEvent(handler))
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        super.onScaleChanged(view, oldScale, newScale)
        for (listener in listeners) {
            listener.onScaleChanged(view, oldScale, newScale)
        }
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        var response: WebResourceResponse? = null
        val url = request.url.toString()
        if (SentNotiChecker.isSentNotiUrl(url)) {
            Logger2.printLog(
                Log.VERBOSE,
                "SentNotiManager",
                "[read][sentnoti] processSentNotiInterceptRequest sent url skipped url:$url"
            )
            // Sent-notification tracking images are answered with a transparent pixel.
            val pixelResponse: WebResourceResponse? = try {
                WebResourceResponse(
                    "image/png",
                    "",
                    MailUtils.getApplicationInstance().assets.open("transparent_1x1.png")
                )
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    Logger2.warn("extension", "tryOrNull " + e.localizedMessage)
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            // If the pixel asset cannot be opened, an empty response with no data still blocks the
            // request.
            response = pixelResponse ?: WebResourceResponse("", "", null)
        }
        return response ?: resourceInterceptor.shouldInterceptRequest(request.url) ?: super.shouldInterceptRequest(view, request)
    }

    /**
     * Returning true consumes the URL so the WebView does not navigate; every non-null URL ends in
     * true.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString()
        // Kept as a lambda so the superclass is asked only in the final fallback branch, after all
        // app-specific checks.
        val processParentUrl: () -> Boolean = { super.shouldOverrideUrlLoading(view, request) }
        Logger2.printLog(
            Log.INFO,
            "CommonWebviewClient",
            "[webview/client] ${getTag()} shouldOverrideUrlLoading url:$url"
        )
        // A null URL is left to the WebView's default handling.
        if (url == null) {
            return false
        }
        if (viewModel.hasMessage(url)) {
            Logger2.printLog(Log.INFO, "CommonWebviewClient", "[read/webview] consume spamlink-url $url")
            return true
        }
        if (attachmentChecker.shouldOverrideUrl(url)) {
            Logger2.printLog(Log.INFO, "CommonWebviewClient", "[read/webview] consume big-attachment $url")
            return true
        }
        val matcher = Pattern.compile("/hanmail/mail/MailComposeFrame.daum\\?TO=(.*)").matcher(url)
        var email: String? = null
        if (matcher.find()) {
            val matchedEmail = matcher.group(1)
            var encodedEmail = matchedEmail
            // A malformed escape such as %zz throws IllegalArgumentException; the raw,
            // still-encoded text is then used as the address.
            try {
                email = URLDecoder.decode(matchedEmail, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                Logger2.writeCrashReport("CommonWebviewClient", "email decode fail url=$url", e)
                email = encodedEmail
            } catch (e: IllegalArgumentException) {
                Logger2.writeCrashReport("CommonWebviewClient", "email decode fail url=$url", e)
                email = encodedEmail
            }
        }
        val pContext = context
        // An empty decoded address falls through to the signature and fallback branches. A
        // non-empty one is written to contacts as both name and address.
        if (email != null && email.isNotEmpty() && pContext is BaseActivity) {
            Logger2.printLog(
                Log.INFO,
                "CommonWebviewClient",
                "[read/webview] consume signature email=" + email.maskEmail() + " url=" + url
            )
            AppUtils.writeToContact(pContext, email, email)
        } else if (url.contains(AppInfo.appInfo.signUrl)) {
            Logger2.printLog(Log.INFO, "CommonWebviewClient", "[read/webview] consume signature url = $url")
        } else {
            if (!processParentUrl()) {
                WebViewIntentHelper.processViewIntent(
                    pContext,
                    if (url.startsWith("file:")) Regex("^file:").replace(url, "http:") else url,
                    { ActionLambda(this, 6).invoke(it) }
                )
                return true
            }
            Logger2.printLog(Log.VERBOSE, "CommonWebviewClient", "${getTag()} shouldOverrideUrlLoading parent processed")
        }
        return true
    }
}
