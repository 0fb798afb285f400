package login2

import android.util.Log
import app.base.BaseActivity
import account.AccountManager2
import app.login3.AccountLoginCallback
import app.login3.DuplicateLoginCheck
import app.login3.LoginCallback
import app.login3.LoginResultInfo
import app.login3.ReLoginCallback
import io.reactivex.Single
import app.ui.Logger2
import android.text.TextUtils
import mail.login.MailLoginSdk
import net.daum.android.mail.MailApplication
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.legacy.model.Account
import net.daum.mf.login.model.MailLoginAccount

/**
 * Portal (DAUM) login through the login SDK: new login, login with a known id and the blocking
 * cookie refresh of an account. Refreshes are serialized by [app.login3.LoginRefresher].
 */
class DaumLoginHelper : LoginInterface() {

    /** True once the SDKs were set up for [phase]. */
    var initialized = false

    /** Runs [block] with the login SDK set up for the current phase. */
    fun runWithSdk(block: () -> Unit) {
        if (!MailLoginSdk.initialized) {
            MailLoginSdk.init(MailApplication.getInstance(), phase)
        }
        block()
    }

    /**
     * Opens the SDK login screen for a new account; a login waits for its mailbox at the mail server
     * (account.login.startLogin: the folder check, retried while the mailbox is made), then is checked
     * against the stored accounts and stored (DuplicateLoginCheck); a closed screen reports a cancel.
     */
    fun login(activity: BaseActivity, preset: AccountPreset, callback: LoginCallback) {
        Logger2.printLog(Log.INFO, "LoginInterface", "[mobile Login] login preset=${preset.javaClass.simpleName}")
        val check = DuplicateLoginCheck(activity, preset, callback)
        MailLoginSdk.startLogin(
            activity,
            null,
            { loginAccount -> account.login.startLogin(activity, loginAccount, check) },
            { check.onFailure(-10008, "login canceled", "") }
        )
    }

    /**
     * Opens the SDK login screen for the account's login id; the login is stored on the account
     * (ReLoginCallback) before the callback hears of it.
     */
    fun loginWithId(activity: BaseActivity, account: Account, desc: String, callback: LoginCallback) {
        Logger2.printLog(Log.INFO, "LoginInterface", "[mobile Login] loginWithId desc=$desc")
        MailLoginSdk.startLogin(
            activity,
            toMailLoginAccount(account),
            { loginAccount -> ReLoginCallback(activity, account, AccountManager2.defaultPreset, callback).onResult(LoginResultInfo(loginAccount)) },
            { callback.onFailure(-10008, "login canceled", account.userid ?: "") }
        )
    }

    /**
     * Refreshes the account's login cookies through the SDK (refreshIfNeeded, forced as
     * "update_force") and waits for the result, which stores the login on the account; a failed
     * refresh is thrown to the caller as AccountLoginCallback tells it (a refused login as
     * AuthenticationFailedException).
     */
    suspend fun requestLogin(account: Account, forceUpdate: Boolean) {
        Logger2.printLog(Log.VERBOSE, "LoginInterface", "[mobile Login] requestLogin forceUpdate:$forceUpdate")
        Single.create<Any> { emitter ->
            refreshIfNeeded(account, if (forceUpdate) "update_force" else "getLoginData", AccountLoginCallback(emitter, account, this))
        }.blockingGet()
    }

    companion object {
        /** Writes an account's login cookies as the Cookie header value. */
        @JvmField
        val cookieSerializer = CookieSerializer

        /** The account as the login SDK knows it. */
        @JvmStatic
        fun toMailLoginAccount(account: Account): MailLoginAccount = MailLoginAccount(
            account.incomingUserid ?: "",
            account.token ?: "",
            account.daumUserId,
            account.userid,
            account.kakaoAccountId,
            null
        )
    }
}

/** Joins login cookies as the Cookie header sends them: ";" without spaces, "" for none. */
object CookieSerializer {
    fun toJson(cookies: List<String>): String = TextUtils.join(";", cookies)
}
