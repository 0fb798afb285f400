/*
 * Loads pages that may need the user's identity. When isAccountRequired is false, the URL loads
 * directly. Otherwise a parseable access_token extra is posted to a token login URL, or else the
 * account extra triggers a login refresh whose success loads resolveUrl(url). With neither, the
 * activity closes as cancelled.
 */
package app.webview5

import account.login.parseOAuthToken
import android.app.Activity
import android.os.Build
import androidx.lifecycle.lifecycleScope
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.util2.ViewUtils
import app.ui.maskEmail
import com.kakao.sdk.auth.model.OAuthToken
import kotlinx.coroutines.launch
import login.LoginInterface
import mail.util.MailUtils
import net.daum.android.mail.legacy.model.Account

abstract class AuthenticatedWebViewActivity : BaseWebViewActivity() {
    abstract fun isAccountRequired(): Boolean

    abstract fun resolveUrl(url: String): String

    final override fun loadUrl(url: String) {
        if (isAccountRequired()) {
            val account = account
            // A token that fails to parse counts as absent, so the account route can still be
            // used. NotModifiedException is only logged at info level.
            val token: OAuthToken? = try {
                intent.getStringExtra("access_token")?.let { token ->
                    parseOAuthToken(token)
                }
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    Logger2.info("extension", "tryOrNull ${e.localizedMessage}")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            if (token == null && account == null) {
                finishWithResultCode(Activity.RESULT_CANCELED)
                finish()
                return
            }

            // A token takes priority, so when both are present the account is ignored.
            if (token != null) {
                val postData = ViewUtils.concat2("token=", token.accessToken)
                return postUrlWithClearCache(MailUtils.buildTokenLoginUrl(url), postData)
            }
            if (account == null) {
                throw RuntimeException("not support account or token")
            }

            // Once the login is fresh, the page is loaded with it.
            val callback = { loadUrlWithClearCache(resolveUrl(url)) }

            // The refresh runs in lifecycleScope and is cancelled with the activity. Any thrown
            // error closes the activity instead of loading.
            lifecycleScope.launch {
                try {
                    val email = account.email
                    Logger2.info("AuthenticatedWebViewActivity", "assureLogin account=${maskEmail(email)}")
                    LoginInterface.refreshIfNeed(account, "update_webView_login", AccountLoginListener(callback, this@AuthenticatedWebViewActivity))
                } catch (e: Throwable) {
                    finish()
                }
            }
        } else {
            loadUrlWithClearCache(url)
        }
    }

    /**
     * API 33+ reads the account with the typed getSerializableExtra. Older versions use getSerializableExtra. The
     * result is null if the extra is missing or not an Account.
     */
    val account: Account?
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent?.getSerializableExtra("account", Account::class.java) else intent?.getSerializableExtra("account") as? Account
        }
}
