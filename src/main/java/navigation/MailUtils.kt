package navigation

import android.content.Context
import android.content.Intent
import net.daum.mf.login.ui.browser.BrowserActivity

object MailUtils {
    /**
     * The in-app login browser opened on [url] (read back by the browser's view model from the
     * "url" extra).
     */
    @JvmStatic
    fun createBrowserIntent(context: Context, url: String): Intent =
        Intent(context, BrowserActivity::class.java).apply {
            putExtra("url", url)
        }
}
