/*
 * Registers an AccountManagerModel with the remote login account service and returns the service's
 * answer. registerAccount is tried first with the account id included. Only a thrown exception or
 * a null result leads to registerAccountBasic; a false answer from the first call is returned as
 * it is.
 */
package account2

import login.ipc.LoginAccountService
import login.ipc.LoginAccountServiceProxy

class AccountValidator(
    private val service: LoginAccountService,
    private val accountInfo: AccountManagerModel
) {

    /**
     * Each cast to LoginAccountServiceProxy sits inside runCatching, so a service of another type
     * ends in false instead of throwing.
     */
    suspend fun validate(): Boolean {
        // When the call with the account id fails, the call without it is tried.
        return runCatching {
            (service as LoginAccountServiceProxy).registerAccount(
                accountInfo.id,
                accountInfo.associatedDaumId,
                accountInfo.useKakaoTalk,
                accountInfo.appKey,
                accountInfo.signingKeyHash,
                accountInfo.kaHeader,
                accountInfo.accountId,
                accountInfo.token
            )
        }.getOrNull() ?: runCatching {
            (service as LoginAccountServiceProxy).registerAccountBasic(
                accountInfo.id,
                accountInfo.associatedDaumId,
                accountInfo.useKakaoTalk,
                accountInfo.appKey,
                accountInfo.signingKeyHash,
                accountInfo.kaHeader,
                accountInfo.token
            )
        }.getOrElse { false }
    }
}
