package app.account.actions

import android.util.Log
import app.mail.util.MailUtils
import app.ui.Logger2
import auth.token.TokenType
import net.daum.android.mail.legacy.model.Account

/**
 * The debug settings' account actions (SettingItemClickListener types 2 to 6, each run on the
 * account picked in showAccountPicker).
 */
object ChoiceCallback {
    /**
     * "Change the last cookie refresh time": dates it one cookie lifetime (20 hours, the live
     * period the refresh logs) back, so the next refresh check renews the cookie.
     */
    val firstAccountAction: (Account) -> Unit = { account ->
        account.settings.setLastCookieUpdateTime(System.currentTimeMillis() - 72000000L)
        Logger2.printLog(Log.INFO, "LoginInterface", "[debug] cookie update time reset " + Logger2.maskEmail(account.email))
    }

    /** Switches the account to the non-integrated portal cookie type. */
    val secondAccountAction: (Account) -> Unit = { account ->
        account.accountType = TokenType.DAUM_COOKIE
        MailUtils.getAccountManager().updateAccount(account)
    }

    /** Switches the account to the integrated portal cookie type. */
    val thirdAccountAction: (Account) -> Unit = { account ->
        account.accountType = TokenType.DAUM_COMBINED_COOKIE
        MailUtils.getAccountManager().updateAccount(account)
    }

    /** Resets the forced login failure: the authentication-failure count goes back to 0. */
    val fourthAccountAction: (Account) -> Unit = { account ->
        account.settings.setAuthFailCount(0)
    }

    /**
     * Forces a login failure: the authentication-failure count is set to 8, the count at which
     * Account.isTooManyAuthenticationFailed stops every refresh.
     */
    val fifthAccountAction: (Account) -> Unit = { account ->
        account.settings.setAuthFailCount(8)
    }
}
