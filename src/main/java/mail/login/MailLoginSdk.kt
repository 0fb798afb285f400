package mail.login

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.webkit.CookieManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import net.daum.android.mail.MailApplication
import net.daum.mf.login.model.MailLoginAccount
import net.daum.mf.login.StartLoginActivityReceiver
import net.daum.mf.login.ui.MailBridgeActivity
import app.login.AccountError
import app.login.LoginException
import app.login.LoginResult
import app.login.ServerEnvironment
import app.login.ServerHost
import app.login.StoppedState
import app.login.web.AuthStateHolder
import app.base.BaseActivity
import app.util.MailUtils
import app.network2.NetworkModule
import login.cookie.PreferenceHolder
import app.account2.EmptyCallbacks
import app.login.web.AuthRepository
import login.cookie.saveCookieAndExpiry
import net.daum.mf.account.AccountEncryptionUtils

/**
 * Entry point of the login SDK.
 */
object MailLoginSdk {
    private lateinit var application: Application
    lateinit var serviceName: String
    private lateinit var serverHost: ServerHost
    private val scope: CoroutineScope = AppInitializer.createScope()

    var sessionFlag = false

    var initialized: Boolean = false

    /**
     * Reading this before init throws, because application is lateinit.
     */
    val context: Application
        get () = application

    /**
     * Returns the stored cookies of the account; expired or unreadable entries are removed.
     */
    fun getCookies(account: MailLoginAccount): List<String> {
        val loginId = account.loginId
        // A missing or non-numeric expiry reads as 0, which is always under the threshold, so such
        // entries are cleared.
        val expiredDate = runCatching {
            PreferenceHolder.getPreferences().getString("$loginId.expired_date", null)?.toLong() ?: 0L
        }.getOrDefault(0L)
        val cookies: String?
        // Cookies that expire within the next 30 minutes are dropped
        if (expiredDate - System.currentTimeMillis() < 1800000L) {
            val preferences = PreferenceHolder.getPreferences()
            val editor = preferences.edit()
            editor.remove("$loginId.expired_date")
            editor.remove("$loginId.cookies")
            editor.apply()
            cookies = null
        } else {
            cookies = AccountEncryptionUtils.decryptAes(PreferenceHolder.getPreferences().getString("$loginId.cookies", null), loginId)
            // An empty decoded value also clears both keys, and an empty list is returned.
            if (cookies.isNullOrBlank()) {
                val preferences = PreferenceHolder.getPreferences()
                val editor = preferences.edit()
                editor.remove("$loginId.expired_date")
                editor.remove("$loginId.cookies")
                editor.apply()
            }
        }
        // Pieces are not trimmed: "a=1; b=2" gives "a=1" and " b=2".
        return cookies?.split(";") ?: emptyList()
    }

    val host: ServerHost get( )=
        serverHost

    /**
     * Initializes the SDK; later calls do nothing.
     * @param phase The target server configuration to use
     */
    fun init(
        application: MailApplication,
        phase: ServerEnvironment) {
        val debugInterceptorFactory = EmptyCallbacks.instance
        // Only the first call has any effect; a later call with another phase keeps the first
        // host.
        if (!initialized) {
            MailLoginSdk.initialized  =  true
            MailLoginSdk.application =  application
            MailLoginSdk.serviceName  =  "ExampleService"
            serverHost = ServerHost(phase)

            sessionFlag = false
            AuthStateHolder.resetState(StoppedState.instance)

            val accountManager = CookieManager.getInstance()
            accountManager.removeSessionCookies(null)

            val factories = NetworkModule.interceptors
            // The contains check stops repeated setup from adding this factory twice.
            if (!factories.contains(debugInterceptorFactory)) {
                factories.add(debugInterceptorFactory)
            }
        }
    }

    /**
     * Refresh the passed in accounts, notify caller with result using callbacks
     */
    fun refreshAccounts(
        accounts: List<MailLoginAccount>,
        success: (input: MailLoginAccount, result: MailLoginAccount) -> Unit,
        error: (input: MailLoginAccount, error: Throwable) -> Unit,
        complete: () -> Unit) : Job {


        return scope.launch {
            for (account in accounts) {
                val result: Result<LoginResult> = refreshLogin(account)
                result.onSuccess {
                    // A cancelled job skips the success branch, but failures and complete are
                    // still reported.
                    if (coroutineContext.isActive) {
                        // The refreshed account: the same token, with the ids the login answered.
                        success(account, MailLoginAccount(it.loginId, account.token, it.userId, it.daumId, it.kakaoAccountId, it.kakaoEmailId))
                    }
                }
                when (val exception = result.exceptionOrNull()) {
                    null -> {}
                    else -> error(account, exception)
                }
            }
            // Once, after every account (at once for an empty list).
            complete()
        }
    }

    /**
     * One account's login refresh: the SSO token login with its token (the login cookies land in
     * the WebView cookie store), then those cookies are stored under its login id for the login's
     * validity (seconds), where getCookies reads them.
     */
    private suspend fun refreshLogin(account: MailLoginAccount): Result<LoginResult> {
        val result = AuthRepository.waitForActivtyStart(account.token)
        result.getOrNull()?.let { login ->
            val cookies = CookieManager.getInstance().getCookie("https://" + host.host) ?: ""
            saveCookieAndExpiry(login.loginId, login.termOfLoginValidity, cookies)
        }
        return result
    }

    /**
     * Start a login activity for the given account
     */
    fun startLogin(
        activity: BaseActivity,
        account: MailLoginAccount?,
        success: (MailLoginAccount) -> Unit,
        cancel: () -> Unit
    ) {

        // Results are delivered on the main thread.
        val handler = Handler(Looper.getMainLooper())
        // A result without an account, or not RESULT_OK, counts as a cancel.
        val receiver = StartLoginActivityReceiver(success, cancel, handler)
        val intent = Intent(activity, MailBridgeActivity::class.java)
        intent.putExtra("bride_mode", 0)
        // The account may be null.
        intent.putExtra("mail_login_account", account)
        intent.putExtra("result_receiver", receiver)
        activity.startActivity(intent)
    }
}
