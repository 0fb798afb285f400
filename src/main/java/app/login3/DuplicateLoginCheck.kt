/*
 * Runs after a successful login to check whether a stored account already has the same incoming
 * user id and auth type. The answer is passed to a LoginDbInsertCallback in mode 1, which either
 * rejects the duplicate or creates the account. Failures skip the check and go straight to the
 * wrapped callback.
 */
package app.login3

import app.base.BaseActivity
import app.mail.util.MailUtils
import net.daum.android.mail.command.cinnamon.model.AccountPreset

/**
 * 동일한 계정이 이미 추가되어 있는지 확인한 후 로그인 결과를 처리하는 콜백
 */
class DuplicateLoginCheck : LoginCallback {
    val activity: BaseActivity
    val callback: LoginCallback

    constructor(activity: BaseActivity, preset: AccountPreset, callback: LoginCallback) {
        this.activity = activity
        this.callback = callback
    }

    constructor(activity: BaseActivity, callback: DuplicateLoginCheck) {
        this.activity = activity
        this.callback = callback
    }

    override fun onResult(resultInfo: LoginResultInfo) {
        val checkCallback = LoginDbInsertCallback(resultInfo, this, 1)
        if (resultInfo == null) {
            checkCallback.invoke(false)
        } else {
            //로컬 존재 여부 확인
            val accountManager = MailUtils.getAccountManager()
            val authType = resultInfo.getAuthType()
            val loginId = resultInfo.loginId
            // The account list is scanned under the account manager's read lock, which is released
            // in finally so a throwing scan cannot leave it held. Example: a stored account with
            // type 3 matches only a KAKAO result (getAuthType 3) with the same login id.
            val lock = accountManager.lock.readLock()
            lock.lock()
            val exists = try {
                accountManager.accounts.any { account -> account.getIncomingUserid() == loginId && account.getIncomingType() == authType }
            } finally {
                lock.unlock()
            }
            checkCallback.invoke(exists)
        }

    }

    override fun onFailure(errCode: Int, errorMessage: String, loginId: String) {
        callback.onFailure(errCode, errorMessage, loginId)
    }

}
