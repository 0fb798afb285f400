package webbase

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The notice page's client (joined from the older version's notice screen): store links are
 * handed to the market app, every other link loads in the page.
 */
class NoticeWebViewClient(val activity: Activity) : WebViewClient() {

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        return if (url != null && url.startsWith("market://")) {
            try {
                view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                // No store app on the device: the link is ignored.
            }
            true
        } else {
            @Suppress("DEPRECATION")
            super.shouldOverrideUrlLoading(view, url)
        }
    }
}
