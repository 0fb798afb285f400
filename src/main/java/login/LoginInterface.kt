/*
 * Single entry point for Daum login. It initializes the Kakao and mail login SDKs for the server
 * phase saved in preferences, and routes cookie requests, refreshes and interactive logins to one
 * shared DaumLoginHelper. initialize first deletes every Kakao account, then sets up the SDKs only
 * while the helper is not yet initialized. A setup failure is logged and leaves the flag false, so
 * a later call tries again. Every public method except initialize throws RuntimeException for
 * account types or login providers other than the Daum ones.
 */
package login

import android.util.Log
import app.ui.LogHelper
import account.login.shouldRefreshToken
import account.login.toKakaoPhase
import auth.token.TokenType
import account.type.loginProvider
import android.content.Context
import android.os.Looper
import app.base.BaseActivity
import account.AccountManager2
import app.ext.toLoginCookies
import app.folder.AppExecutor
import app.login.ServerEnvironment
import app.login3.LoginCallback
import app.login3.LoginFailureFilter
import app.login3.LoginProvider
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.update.EnvManager
import app.view.animation.anyCauseMatches
import app.view.animation.maskEmail
import app.view.animation.maskString
import com.kakao.sdk.partner.model.PhasedServerHosts
import com.kakao.sdk.partner.model.ProjectApprovalType
import javax.mail.AuthenticationFailedException
import login2.DaumLoginHelper
import mail.login.MailLoginSdk
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.legacy.model.Account
import com.kakao.sdk.common.KakaoSdk

internal object LoginInterface {
    val loginHelper = DaumLoginHelper()

    @JvmStatic
    fun initialize(applicationContext: Context) {
        // Remove Kakao accounts
        val accountManager = AccountManager2.instance
        // Kakao accounts are gathered first and deleted in a second loop, so no deletion runs
        // while iterating accountManager.accounts.
        val accFile = ArrayList<Account>()
        for (account in accountManager.accounts) if (account.isKakao()) accFile.add(account)
        for (account in accFile) accountManager.deleteAccount(applicationContext, account)
        // Defaults to PRODUCTION when nothing is stored. valueOf runs outside the try, so a stored
        // string that matches no ServerEnvironment name throws to the caller.
        val loginPhase = ServerEnvironment.valueOf(
            PreferenceUtils.getString(
                EnvManager.getInstance().application!!, "default", "daumLoginPhase", ServerEnvironment.PRODUCTION.name
            )
        )
        val helper = loginHelper
        if (!helper.initialized) {
            Logger2.printLog(Log.INFO, "LoginInterface", "[mobile login] DaumLoginHelper sdk init phase:$loginPhase")
            helper.phase = loginPhase
            try {
                helper.checkPhase(loginPhase.toKakaoPhase())
                val appKey = applicationContext.getString(R.string.kakao_app_key)
                val hosts = PhasedServerHosts(loginPhase.toKakaoPhase())
                KakaoSdk.init(applicationContext, appKey, hosts = hosts, approvalType = ProjectApprovalType())
                MailLoginSdk.init(MailApplication.getInstance(), loginPhase)
                // Set only after checkPhase and both SDK inits succeed; any earlier exception
                // leaves it false.
                helper.initialized = true
            } catch (e: Throwable) {
                // Neither branch rethrows: NotModifiedException is logged by message only, and
                // other errors with their stack.
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
            }
        }
    }

    /**
     * Returns the account's login cookies as the Cookie header value. Only Daum cookie accounts (plain and combined with Kakao) pass the check; a
     * null account has a null type and also throws there. An account without a token throws AuthenticationFailedException.
     */
    fun getLoginData(account: Account?, forceUpdate: Boolean): String {
        // A null account has a null type and lands in the else branch, as do all non-Daum types.
        when (account?.accountType) {
            TokenType.DAUM_COOKIE, TokenType.DAUM_COMBINED_COOKIE -> Unit
            else -> throw RuntimeException("getLoginData (not support type)")
        }
        val helper = loginHelper
        if (account == null) return ""
        if (account.token == null) throw AuthenticationFailedException("empty token")
        val needRefresh = shouldRefreshToken(account, forceUpdate)
        val cookieSerializer = DaumLoginHelper.cookieSerializer
        // When no refresh is needed the account's current cookies are serialized with no network
        // call.
        if (!needRefresh) {
            return cookieSerializer.toJson(account.toLoginCookies())
        }
        Logger2.printLog(
            Log.VERBOSE, "LoginInterface",
            "[mobile Login] getLoginData forceUpdate:$forceUpdate loginId:${account.incomingUserid?.maskEmail()} token:${account.token.maskString()}"
        )
        return try {
            // On the main thread no refresh is attempted and the current cookies are returned;
            // with debugForceLog set this throws instead and is handled by the catch below.
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                if (MailApplication.debugForceLog) throw RuntimeException("run on thread (not main thread)")
                cookieSerializer.toJson(account.toLoginCookies())
            } else {
                // Refresh the login synchronously before building the login data
                AppExecutor.runBlocking { helper.requestLogin(account, forceUpdate) }
                val loginData = cookieSerializer.toJson(account.toLoginCookies())
                Logger2.printLog(
                    Log.VERBOSE, "LoginInterface",
                    "[mobile Login] getLoginData loginId:${account.incomingUserid?.maskEmail()} token:${account.token.maskString()} rtn:${loginData.maskString()}"
                )
                loginData
            }
        } catch (e: Throwable) {
            // If LoginFailureFilter matches anywhere in the cause chain, the direct cause is
            // rethrown, or e itself when it has none. Any other error is logged and the current
            // cookies are returned as a fallback.
            if (e.anyCauseMatches(LoginFailureFilter)) {
                Logger2.printLog(Log.WARN, "LoginInterface", "[mobile Login] getLoginData fail throw " + e.localizedMessage)
                throw e.cause ?: e
            }
            Logger2.error("LoginInterface", "[mobile Login] getLoginData fail common " + e.localizedMessage, e)
            cookieSerializer.toJson(account.toLoginCookies())
        }
    }

    /**
     * Only Daum cookie accounts (plain and combined with Kakao) are accepted; all other types throw before the helper is
     * reached.
     */
    fun refreshIfNeed(account: Account, desc: String, callback: LoginCallback) {
        when (account.accountType) {
            TokenType.DAUM_COOKIE, TokenType.DAUM_COMBINED_COOKIE -> Unit
            else -> throw RuntimeException("refreshIfNeed (not support type)")
        }
        // Whether a refresh actually happens is decided by the helper, which reports through
        // callback.
        loginHelper.refreshIfNeeded(account, desc, callback)
    }

    fun startLogin(
        activity: BaseActivity,
        loginType: LoginProvider,
        preset: AccountPreset,
        desc: String,
        callback: LoginCallback
    ) {
        // Only the DAUM provider is supported; any other loginType throws before the helper is
        // used.
        when (loginType) {
            LoginProvider.DAUM -> {
                val helper = loginHelper
                Logger2.printLog(Log.INFO, "LoginInterface", "[mobile Login] startLogin desc=$desc")
                helper.runWithSdk { helper.login(activity, preset, callback) }
            }
            else -> throw RuntimeException("startLogin (not support loginType)")
        }
    }

    fun startLoginWithId(activity: BaseActivity, account: Account, desc: String, callback: LoginCallback) {
        // The provider is derived from the account itself rather than passed in, unlike
        // startLogin.
        when (account.loginProvider()) {
            LoginProvider.DAUM -> {
                val helper = loginHelper
                Logger2.printLog(
                    Log.INFO, "LoginInterface",
                    "[mobile Login] startLoginWithId ${account.incomingUserid?.maskEmail()} desc=$desc"
                )
                helper.runWithSdk { helper.loginWithId(activity, account, desc, callback) }
            }
            else -> throw RuntimeException("startLoginWithId (not support loginType)")
        }
    }
}
