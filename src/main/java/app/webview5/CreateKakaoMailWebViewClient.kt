/*
 * Intercepts navigation in the account creation web view before the shared client handles it.
 */
package app.webview5

import android.util.Log
import android.app.Activity
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.ui.Logger2
import app.webview.CommonWebViewClient
import java.net.URLDecoder
import net.daum.android.mail.web.CreateKakaoMailActivity

class CreateKakaoMailWebViewClient(val activity: CreateKakaoMailActivity) : CommonWebViewClient(activity) {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: ""
        // An open request carries a URL-encoded target after the prefix. It is decoded and loaded
        // in place only for http or https, but is consumed either way, so other schemes are
        // dropped.
        if (url.startsWith("chatapp://web/open?url=")) {
            val openUrl = url.substringAfter("chatapp://web/open?url=")
            Logger2.printLog(
                Log.INFO, "CommonWebviewClient", "[create/webview] consume openUrl=$openUrl"
            )
            val decodedUrl = URLDecoder.decode(openUrl, "UTF-8")
            val scheme = Uri.parse(decodedUrl).scheme?.lowercase()
            if (scheme == "https" || scheme == "http") {
                view?.loadUrl(decodedUrl)
            }
            return true
        } else if (url.startsWith("account://navigate?")) {
            Logger2.printLog(Log.INFO, "CommonWebviewClient", "[create/webview] consume openUrl=$url")
            return true
        }

        else if (url.startsWith("https://portal.example/")) {
            activity.finishWithResultCode(Activity.RESULT_OK)
            activity.finish()
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }
}
