/*
 * Account and login helpers used across the sign-in code. They decide whether a Kakao OAuth token
 * or Daum login cookies need refreshing, classify accounts by token type, describe account presets
 * for accessibility, and convert OAuth tokens to and from JSON with Gson. shouldRefreshToken picks
 * its branch with isKakaoOAuthAccount and isDaumCookieAccount and formats its log lines with
 * formatDuration. In debug builds it also posts CookieExpiredAction to show a toast. startLogin
 * hands the account and a mutable dialog holder to LoginCoroutine and launches it in the
 * application scope.
 */
@file:JvmName("AccountUtilsKt")

package account.login

import android.app.Dialog
import android.content.Context
import android.util.Log
import app.base.BaseActivity
import app.folder.AppExecutor
import app.login.ServerEnvironment
import app.login3.LoginCallback
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.update.EnvManager
import app.util.MailUtils
import auth.token.TokenType
import com.google.gson.Gson
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.partner.model.KakaoPhase
import app.ext.toLoginCookies
import java.util.Date
import kotlin.jvm.internal.Ref
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.legacy.model.Account
import net.daum.mf.login.model.MailLoginAccount
import unnamed.CommonUtils

/**
 * Email suffixes, each including the leading @, that isInternalEmail tests with endsWith.
 */
val internalDomains: List<String> = listOf("@affiliate01.example", "@affiliate02.example", "@affiliate03.example", "@affiliate04.example", "@affiliate05.example", "@affiliate06.example", "@affiliate07.example", "@affiliate08.example", "@affiliate09.example", "@affiliate10.example", "@affiliate11.example")

/** The account deprecation date of the app info (yyyyMMddHHmmss), parsed once; null when unreadable. */
val lazyDefaultHolder: Lazy<Date?> = lazy { DeprecatedDateLambda.instance() as Date? }

/** The in-house account deprecation date of the app info, parsed once; null when unreadable. */
val lazyOtherHolder: Lazy<Date?> = lazy { InhouseDeprecatedDateLambda.instance() as Date? }

/**
 * Scales a millisecond count up to the largest unit it passes, using integer division. Remainders
 * are dropped, except for the minutes left over within hours. Thresholds are strict: 1000 stays
 * "1000ms" and 60000 becomes "60s". Example: 5400000 becomes 5400 s, then 90 m, then 1 with 30
 * left over, giving "1h 30m". By contrast, 90000 becomes 90 s and then "1m".
 */
fun formatDuration(durationMillis: Long): String {
    var durationMillis = durationMillis
    var unit = "ms"
    if (durationMillis > 1000) {
        durationMillis /= 1000
        unit = "s"
    }
    if (unit == "s" && durationMillis > 60) {
        durationMillis /= 60
        unit = "m"
    }
    if (unit == "m" && durationMillis > 60) {
        val correction = durationMillis % 60
        durationMillis /= 60
        unit = "h ${correction}m"
    }
    return durationMillis.toString() + unit
}

// true when no account in existList stands in the way of adding newOne
fun hasConflictingAccount(existList: List<Account>, newOne: Account): Boolean {
    // An existing account blocks the new one when both are Kakao, both are Daum, both share an
    // incoming type, or the existing account's incoming type is 0 or 1. For example, an existing
    // account of incoming type 1 blocks any new account. An empty list gives true.
    return existList.none { exist: Account -> exist.isKakao() && newOne.isKakao() || exist.isDaum() && newOne.isDaum() || exist.getIncomingType() == newOne.getIncomingType() || exist.getIncomingType() == 1 || exist.getIncomingType() == 0 }
}

/**
 * Gson throws if the string is not valid JSON, and nothing is caught here, unlike in toJsonOrNull.
 */
fun parseOAuthToken(jsonStr: String): OAuthToken {
    return Gson().fromJson(jsonStr, OAuthToken::class.java)
}

fun getPresetDescription(context: Context, preset: AccountPreset, withButton: Boolean): String {
    val value: String
    // "daum" must match exactly, while every other provider matches by id prefix, so an id such as
    // "google_imap" gets the Google text. Unknown ids fall back to the generic description.
    if (preset.getId() == "daum") {
        value = context.getString(R.string.accessibility_account_preset_daum)
    } else if (preset.getId().startsWith("google")) {
        value = context.getString(R.string.accessibility_account_preset_google)
    } else if (preset.getId().startsWith("nate")) {
        value = context.getString(R.string.accessibility_account_preset_nate)
    } else if (preset.getId().startsWith("naver")) {
        value = context.getString(R.string.accessibility_account_preset_naver)
    } else if (preset.getId().startsWith("outlook")) {
        value = context.getString(R.string.accessibility_account_preset_outlook)
    } else if (preset.getId().startsWith("yahoo")) {
        value = context.getString(R.string.accessibility_account_preset_yahoo)
    } else if (preset.getId().startsWith("icloud")) {
        value = context.getString(R.string.accessibility_account_preset_icloud)
    } else if (preset.getId().startsWith("aol")) {
        value = context.getString(R.string.accessibility_account_preset_aol)
    } else {
        value = context.getString(R.string.accessibility_account_preset_else)
    }
    // The space is added in both cases, so with withButton false the result ends with a space.
    return value + " " + (if (withButton) context.getString(R.string.accessibility_button) else "")
}

fun isDaumCookieAccount(account: Account): Boolean {
    return account.getAccountType() === TokenType.DAUM_COOKIE || account.getAccountType() === TokenType.DAUM_COMBINED_COOKIE
}

fun isUpdateDesc(desc: String): Boolean {
    return desc == "update_auto_login" || desc == "update_force" || desc == "update_webView_login"
}

fun isInternalEmail(email: String): Boolean {
    return internalDomains.any { email.endsWith(it) }
}

/**
 * Decides by account type. Kakao OAuth accounts are judged by token expiry and Daum cookie
 * accounts by cookie age. Any other type always returns true.
 */
fun shouldRefreshToken(account: Account, forceRefresh: Boolean): Boolean {
    if (isKakaoOAuthAccount(account)) {
        val oAuthToken = account.getOAuthToken()
        if (oAuthToken != null) {
            // Both values are the milliseconds left until expiry and turn negative once expired.
            // The log lines clamp them to zero.
            val expiresInAccess = oAuthToken.accessTokenExpiresAt.time - Date().time
            val expiresInRefresh = oAuthToken.refreshTokenExpiresAt.time - Date().time
            // The access token needs a refresh when under one hour (3600000 ms) is left, and the
            // refresh token when under six hours (21600000 ms) is left. For example, 30 minutes
            // left sets accessTokenExpired and logs "30m".
            val accessTokenExpired = expiresInAccess < 3600 * 1000
            if (accessTokenExpired) {
                Logger2.printLog(Log.INFO, "LoginHelper", "[mobile login] should refresh accessToken after " + formatDuration(maxOf(0L, expiresInAccess)))
            }
            val refreshTokenExpired = expiresInRefresh < 6 * 3600 * 1000
            if (refreshTokenExpired) {
                Logger2.printLog(Log.INFO, "LoginHelper", "[mobile login] should refresh refreshToken after " + formatDuration(maxOf(0L, expiresInRefresh)))
            }
            return forceRefresh || accessTokenExpired || refreshTokenExpired
        }
        // A Kakao account with no stored token always asks for a refresh.
        return true
    } else if (isDaumCookieAccount(account)) {
        val cookies = account.toLoginCookies()
        val cookieExpired: Boolean
        // in debug builds a preference can keep the cookies from being refreshed
        if (MailApplication.debugForceLog && PreferenceUtils.getBoolean(EnvManager.getInstance().application!!, "default", "login_cookie_update_t", false)) {
            cookieExpired = forceRefresh
        } else if (forceRefresh || cookies.isEmpty()) {
            cookieExpired = true
        } else if (account.isDaum()) {
            // Daum account cookies count as stale 20 hours (72000000 ms) after the last recorded
            // update. That case is logged as "cookie expired 1200m".
            var limit: Long = 20
            val duration = limit * 60 * 60 * 1000
            val lastTime = account.getSettings().lastCookieUpdateTime
            cookieExpired = System.currentTimeMillis() - lastTime > duration
            if (cookieExpired) {
                val message = "cookie expired " + duration / 1000 / 60 + "m"
                Logger2.printLog(Log.INFO, "LoginUtils", message)
                if (MailApplication.debugForceLog) {
                    // Debug builds also post the same message as a toast through AppExecutor.
                    AppExecutor.post(CookieExpiredAction)
                }
            }
        } else {
            // Cookie accounts that are not Daum accounts are refreshed only when forced or when
            // they have no cookies.
            cookieExpired = false
        }
        return cookieExpired
    }
    return true
}

fun isKakaoOAuthAccount(account: Account): Boolean {
    return account.getAccountType() === TokenType.KAKAO_OAUTH_TOKEN
}

/**
 * Maps each ServerEnvironment one to one onto the Kakao SDK phase. The when expression is
 * exhaustive, so a new environment value will not compile until it is mapped here.
 */
fun ServerEnvironment.toKakaoPhase(): KakaoPhase {
    return when (this) {
        ServerEnvironment.DEV -> KakaoPhase.DEV
        ServerEnvironment.CBT -> KakaoPhase.CBT
        ServerEnvironment.PRODUCTION -> KakaoPhase.PRODUCTION
        ServerEnvironment.SANDBOX -> KakaoPhase.SANDBOX
    }
}

/**
 * Any Throwable thrown during serialization becomes null. A NotModifiedException is only logged as
 * a debug message, and anything else goes through Logger2.error.
 */
fun toJsonOrNull(oAuthToken: OAuthToken): String? {
    return try {
        Gson().toJson(oAuthToken)
    } catch (e: Throwable) {
        if (e is NotModifiedException) {
            CommonUtils.logDebugMessage("tryOrNull ", e.localizedMessage, "extension")
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    }
}

fun startLogin(activity: BaseActivity, _loginAccount: MailLoginAccount, callback: LoginCallback?) {
    // Mutable holders for the coroutine. The progress dialog starts null and the login account
    // starts as _loginAccount.
    val dialogRef = Ref.ObjectRef<Dialog?>()
    val loginAccountRef = Ref.ObjectRef<MailLoginAccount?>()
    loginAccountRef.element = _loginAccount
    // Returns right after launching. The login runs in MailApplication.appScope and is not awaited
    // here.
    MailUtils.launchInScope(MailApplication.appScope, block = LoginCoroutine(loginAccountRef, activity, dialogRef, _loginAccount, callback))
}
