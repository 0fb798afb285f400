/*
 * Drives a general mail web view. After each page it matches the back and forward buttons to the
 * history. It closes the screen with a success result when navigation reaches the caller's
 * return_url.
 */
package app.webview5

import android.util.Log
import android.app.Activity
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.ui.Logger2
import binding.MailWebViewBinding
import app.webview.CommonWebViewClient
import java.net.URLEncoder
import net.daum.android.mail.web.MailCommonWebViewActivity

class MailCommonWebViewClient(val activity: MailCommonWebViewActivity, val binding: MailWebViewBinding, whiteListUrls: ArrayList<String>) : CommonWebViewClient(activity, whiteListUrls, true) {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        with(binding) {
            // Both buttons are disabled when view is null.
            buttonPrev.isEnabled = view?.canGoBack() == true
            buttonNext.isEnabled = view?.canGoForward() == true
        }
        super.onPageFinished(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: ""
        Logger2.printLog(Log.VERBOSE, "CommonWebviewClient", "[CustomWebViewClient] url=$url")


        activity.intent.getStringExtra("return_url")?.let { returnUrl ->
            if (url.startsWith(returnUrl)) {
                activity.finishWithResultCode(Activity.RESULT_OK)
                activity.finish()
                return true
            } else {
                val encoded = URLEncoder.encode(returnUrl, "UTF-8")
                if (url.startsWith(encoded)) {
                    activity.finishWithResultCode(Activity.RESULT_OK)
                    activity.finish()
                    return true
                }
            }
        }

        return super.shouldOverrideUrlLoading(view, request)
    }
}
