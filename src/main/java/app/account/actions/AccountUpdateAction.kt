/*
 * Turns an Account or a Throwable into one fixed change, chosen by the private id given at
 * construction. The constructor is private, so the only instances are the six companion constants,
 * with ids 0 to 5, and each always runs the same branch. invoke casts its argument by id: ids 2
 * and the rest expect a Throwable and an Account respectively, and a wrong type throws
 * ClassCastException before anything changes. The settings and account changes happen in place on
 * the object passed in.
 */
package app.account.actions

import account.AccountManager2
import app.ui.Logger2
import app.write.address.EmailUtils
import auth.token.TokenType
import net.daum.android.mail.legacy.model.Account

class AccountUpdateAction private constructor(private val id: Int) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        // Every id that can exist has a branch, so no call falls through silently.
        when (id) {
            0 -> resetCookieUpdateTime_it(p1 as Account)
            1 -> setDaumCookieAndResetFailCount_it(p1 as Account)
            2 -> logExperimentSettingError_it(p1 as Throwable)
            3 -> setCombinedCookieAndResetFailCount_it(p1 as Account)
            4 -> resetAuthFailCount_it(p1 as Account)
            5 -> setAuthFailCountToLimit_it(p1 as Account)
        }
    }

    private fun resetCookieUpdateTime_it(account: Account) {
        account.settings.setLastCookieUpdateTime(0L)
    }

    /**
     * Switches the account to cookie login with userid as the incoming user id, clears the failure
     * count and saves through AccountManager2. Ids 0, 4 and 5 only change settings and call no save
     * here.
     */
    private fun setDaumCookieAndResetFailCount_it(account: Account) {
        account.setAccountType(TokenType.DAUM_COOKIE)
        account.setIncomingUserid(account.userid)
        account.settings.setAuthFailCount(0)
        AccountManager2.instance.updateAccount(account)
    }

    private fun logExperimentSettingError_it(throwable: Throwable) {
        Logger2.error("ExperimentSettingAdapter", "generateItems", throwable)
    }

    private fun setCombinedCookieAndResetFailCount_it(account: Account) {
        account.setAccountType(TokenType.DAUM_COMBINED_COOKIE)
        account.setIncomingUserid(
            if (EmailUtils.isEmailAddress(account.loginId)) account.loginId
            else account.userid + "@daum.net"
        )
        // The failure count is cleared before the save, so the saved account holds zero.
        account.settings.setAuthFailCount(0)
        AccountManager2.instance.updateAccount(account)
    }

    private fun resetAuthFailCount_it(account: Account) {
        account.settings.setAuthFailCount(0)
    }

    private fun setAuthFailCountToLimit_it(account: Account) {
        // Sets the fixed value 100, where id 4 sets 0; neither reads the current count.
        account.settings.setAuthFailCount(100)
    }

    companion object {
        /**
         * Declaration order differs from the ids, so the number passed in, not the position, picks
         * the branch.
         */
        @JvmField
        val RESET_AUTH_FAIL_COUNT = AccountUpdateAction(4)

        @JvmField
        val RESET_COOKIE_TIME = AccountUpdateAction(0)

        @JvmField
        val SET_COMBINED_COOKIE = AccountUpdateAction(3)

        @JvmField
        val SET_DAUM_COOKIE = AccountUpdateAction(1)

        @JvmField
        val SET_AUTH_FAIL_LIMIT = AccountUpdateAction(5)

        @JvmField
        val LOG_EXPERIMENT_ERROR = AccountUpdateAction(2)
    }
}
