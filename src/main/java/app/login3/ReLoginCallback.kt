/*
 * Handles the result of logging in again for an existing account. On success it checks that the
 * signed-in identity matches the account's stored incoming user id, accepting the login id, the
 * Daum id, or the Daum id at either mail host. A mismatch either reports failure -10001 or asks
 * the user, through an OK/Cancel dialog, to replace the old account. A match updates the
 * integrated account and builds the account from the result. Failures go straight to the wrapped
 * callback.
 */
package app.login3

import android.util.Log
import android.text.TextUtils
import app.base.AuthDialogClickListener
import app.base.BaseActivity
import app.base.BaseSyncActivity
import app.callbacks.CallbackDispatcher
import app.mail.util.MailUtils
import app.ui.Logger2
import app.ui.maskEmail
import app.ui.maskText as maskString
import dialog.showOkCancelDialog
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.legacy.model.Account

class ReLoginCallback
constructor(val activity: BaseActivity?, requestAccount: Account, preset: AccountPreset,
            loginCallback: LoginCallback) : LoginCallback {
    private val account: Account = requestAccount
    val callback: LoginCallback = loginCallback

    /**
     * 로그인 성공 <br></br>
     * 1. loginId(userId|userId@daum.net|userId@hanmail.net)동일체크<br></br>
     * 2. loginId로 account읽어오기<br></br>
     */
    override fun onResult(status: LoginResultInfo) {
        val context = MailUtils.getApplicationInstance().applicationContext
        // 1. loginId(userId|userId@daum.net|userId@hanmail.net)동일체크
        if (!TextUtils.isEmpty(this.loginId)) {
            val isDifferentLoginId = this.loginId != status.loginId
            val userId: String = status.daumId
            val isDifferentUserId = this.loginId != userId
            val isHostChanged = !arrayOf(userId + "@daum.net", userId + "@hanmail.net").contains(this.loginId)

            // 동일한 로그인 요청이 아닌 경우
            if (isDifferentLoginId && isDifferentUserId && isHostChanged) {
                val log = "[mobile Login] fail isSameLoginRequest=" + maskEmail(loginId) + " status.loginId=" +
                        maskEmail(status.loginId) + " status.associatedDaumId=" + maskString(userId)
                Logger2.printLog(Log.WARN, "LoginCallback", log)
                val oldAccount = MailUtils.getAccountManager().getAccountByLoginId(status.getAuthType(), this.loginId)
                if (oldAccount == null) {
                    Logger2.printLog(Log.WARN, "ReLoginUpdateCallback", "[mobile Login] onLoginSuccess but invalid account request:(" + maskEmail(this.loginId) + ") loginId:" + maskEmail(status.loginId))
                    // Code -10001 is the one BaseLoginCallbackProxy maps to the id-mismatch
                    // message.
                    callback.onFailure(-10001, "invalid request id", status.loginId)
                    return
                }
                if (activity == null) {
                    Logger2.printLog(Log.WARN, "ReLoginUpdateCallback", "[mobile Login] onLoginSuccess but invalid account request:(" + maskEmail(this.loginId) + ") loginId:" + maskEmail(status.loginId))
                    callback.onFailure(-10001, "invalid request id", status.loginId)
                    return
                }
                Logger2.printLog(Log.WARN, "ReLoginUpdateCallback", "[mobile Login] onLoginSuccess but invalid login show popup delete old(" + maskEmail(status.email) + " and add new (" + maskEmail(this.loginId) + ") loginId:" + maskEmail(status.loginId))
                //사용자 confirm  후 , 기존 계정삭제. 계정 만들기.
                activity as? BaseSyncActivity
                // The dialog names the old and the new email; returning right after means no
                // account is built until a dialog button is handled.
                showOkCancelDialog(activity, activity.getString(R.string.dialog_button_login),
                        activity.getString(R.string.account_auth_fail_id_not_same_create_new, oldAccount.email, status.email),
                        CallbackDispatcher(this, 22),
                        DefaultValues(this, status, 1),
                        AuthDialogClickListener(oldAccount, this, status, 6))
                return
            }
        }
        val userId = status.daumId
        MailUtils.updateIntegratedAccountIfNeeded(account, status.integrated, userId, status.loginId)
        MailUtils.makeCinnamonAccount(context, status, false, DefaultValues(this, status, 0))
    }

    // A null incoming user id becomes empty, which turns off the check in onResult.
    val loginId: String get() = account.incomingUserid ?: ""

    override fun onFailure(errorCode: Int, errorMessage: String, loginId: String) {
        callback.onFailure(errorCode, errorMessage, loginId)
    }

}
