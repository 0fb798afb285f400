package app.login.web

import android.util.Log
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import app.login.AccountError
import app.login.LoginException
import app.login.LoginResult
import app.network2.NetworkModule
import app.ui.Logger2
import com.google.gson.GsonBuilder
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import mail.login.MailLoginSdk
import net.daum.mf.login.data.login.DaumLoginApiModel
import net.daum.mf.login.data.login.toLoginResult
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Turns a Kakao access token into a portal web login (SSO): a WebView loads the SSO login page
 * with the token; when the page asks for the token-login URL, that request is made here as well,
 * with the WebView's cookie store, and its answer (the "daumloginglue://login" redirect that
 * carries the login result, or the result JSON itself) becomes the [LoginResult].
 */
class TokenRefresher {

    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    /**
     * Requests the token-login URL within remainedMillis (the rest of the 10 s SSO budget); a
     * non-positive budget, a timeout or an answer without a login result fails with FAILED.
     */
    suspend fun waitForResult(tokenLoginUrl: String, remainedMillis: Long): Result<LoginResult> {
        if (remainedMillis <= 0) {
            return Result.failure(LoginException(AccountError.FAILED, "sso login timeout"))
        }
        return withTimeoutOrNull(remainedMillis) {
            withContext(Dispatchers.IO) {
                runCatching { requestLoginResult(tokenLoginUrl, remainedMillis).getOrThrow() }
            }
        } ?: Result.failure(LoginException(AccountError.FAILED, "sso login timeout"))
    }

    /**
     * Follows the token-login answer by hand (at most 5 hops) until it names the login result.
     */
    private fun requestLoginResult(tokenLoginUrl: String, timeoutMillis: Long): Result<LoginResult> {
        val client = OkHttpClient.Builder()
            .connectionPool(NetworkModule.connectionPool)
            .cookieJar(WebViewCookieJar)
            .followRedirects(false)
            .followSslRedirects(false)
            .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .build()
        var url = tokenLoginUrl
        repeat(5) {
            val loginResult = parseResultUrl(url)
            if (loginResult != null) {
                return loginResult
            }
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val location = response.header("Location")
                if (response.isRedirect && !location.isNullOrBlank()) {
                    url = response.request.url.resolve(location)?.toString() ?: location
                } else {
                    val body = response.body?.string().orEmpty()
                    if (!response.isSuccessful || body.isBlank()) {
                        return Result.failure(LoginException(AccountError.FAILED, "${response.code} - ${response.message}"))
                    }
                    return gson.fromJson(body, DaumLoginApiModel::class.java).toLoginResult()
                }
            }
        }
        return Result.failure(LoginException(AccountError.FAILED, "too many redirects"))
    }

    /**
     * The success and failure redirects both carry the outcome in their "result" parameter (as
     * [LoginPageWebViewClient] reads them); any other URL gives null.
     */
    private fun parseResultUrl(url: String): Result<LoginResult>? {
        if (!url.contains(LOGIN_PREFIX) && !url.contains(LOGIN_FAIL_PREFIX)) {
            return null
        }
        return runCatching {
            gson.fromJson(Uri.parse(url).getQueryParameter("result"), DaumLoginApiModel::class.java)
                .toLoginResult().getOrThrow()
        }
    }

    /**
     * Drops the web login session (all WebView cookies), so the next SSO login starts from a
     * clean session. True when the cookies were removed.
     */
    suspend fun refresh(): Boolean = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine { continuation ->
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookies { removed ->
                cookieManager.flush()
                if (continuation.isActive) {
                    continuation.resume(removed)
                }
            }
        }
    }

    /**
     * The WebView's cookie store, so the cookies of the token login land where the web screens
     * read them.
     */
    private object WebViewCookieJar : CookieJar {
        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val cookies = CookieManager.getInstance().getCookie(url.toString()) ?: return emptyList()
            return cookies.split(";").mapNotNull { Cookie.parse(url, it.trim()) }
        }

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            val cookieManager = CookieManager.getInstance()
            cookies.forEach { cookieManager.setCookie(url.toString(), it.toString()) }
        }
    }

    companion object {
        private const val TAG = "TokenRefresher"
        private const val LOGIN_PREFIX = "daumloginglue://login?action=itgssologin"
        private const val LOGIN_FAIL_PREFIX = "daumloginglue://login?action=itgssologinfail"
        private const val SSO_TIMEOUT_MILLIS = 10 * 1000L

        @JvmStatic
        val instance: TokenRefresher by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TokenRefresher() }

        /**
         * The scope the token-login waits run in; they outlive the WebView callback that starts
         * them.
         */
        @JvmField
        val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /**
         * Loads the SSO login page with the token in a WebView of its own (on the main thread)
         * and waits for its login result, at most 10 s in all.
         */
        suspend fun waitForLoadPage(token: String): Result<LoginResult> = withContext(Dispatchers.Main) {
            val webView = WebView(MailLoginSdk.context)
            try {
                withTimeoutOrNull(SSO_TIMEOUT_MILLIS) {
                    LoadSsoLoginLambda(webView, token, instance).invoke()
                } ?: Result.failure(LoginException(AccountError.FAILED, "sso login timeout"))
            } finally {
                webView.stopLoading()
                webView.destroy()
            }
        }

        /**
         * Starts the wait for the token-login result (see [TimeoutLambda]) for a WebView client.
         */
        @JvmStatic
        fun launchResultWait(continuation: CancellableContinuation<Result<LoginResult>>, refresher: TokenRefresher, tokenLoginUrl: String, startTime: Long) {
            coroutineScope.launch {
                TimeoutLambda(continuation, refresher, tokenLoginUrl, startTime).invoke()
            }
        }

        /**
         * Ends a waiting login with a FAILED [LoginException] carrying message, unless it has
         * already ended.
         */
        @JvmStatic
        fun failLogin(continuation: CancellableContinuation<Result<LoginResult>>, message: String) {
            if (continuation.isActive) {
                Logger2.printLog(Log.WARN, TAG, "[sso] login fail $message")
                continuation.resume(Result.failure(LoginException(AccountError.FAILED, message)))
            }
        }
    }
}
