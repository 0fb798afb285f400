/*
 * Rebuilds a LoginAccount from the stored account and returns null when nothing is stored. A
 * non-simple account is mapped straight from storage. A simple account also gets an AccountLoader
 * result, whose account id and useKakaoTalk value win over the stored ones when present.
 */
package account2

import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import app.login.LoginAccount

class AccountRefreshLambda {

    suspend operator fun invoke(): LoginAccount? {
        // 동기화
        val currentAccount = AccountStorage.loadAccount() ?: return null
        if (!currentAccount.isSimple) {
            return LoginAccount(
                loginId = currentAccount.daumId,
                userId = currentAccount.userId,
                portalId = currentAccount.associatedDaumId,
                messengerAccountId = currentAccount.accountId,
                messengerEmailId = currentAccount.kakaoEmailId,
                termOfLoginValidity = currentAccount.termOfLoginValidity,
                isSimpleAccount = false,
                useMessengerApp = currentAccount.useKakaoTalk
            )
        }

        // Loading runs on the IO dispatcher; a null result leaves the stored values in use.
        val storageAccount = withContext(Dispatchers.IO) {
            AccountLoader(currentAccount.daumId).load()
        }

        // For useMessengerApp, a loaded string is parsed with toBoolean, so "TRUE" gives true and
        // "yes" gives false; only a null result or field falls back to the stored flag.
        return LoginAccount(
            loginId = currentAccount.daumId,
            userId = currentAccount.userId,
            portalId = currentAccount.associatedDaumId,
            messengerAccountId = storageAccount?.accountId ?: currentAccount.accountId,
            messengerEmailId = currentAccount.kakaoEmailId,
            termOfLoginValidity = currentAccount.termOfLoginValidity,
            isSimpleAccount = true,
            useMessengerApp = runCatching { storageAccount?.useKakaoTalk?.toBoolean() ?: currentAccount.useKakaoTalk }
                .getOrDefault(currentAccount.useKakaoTalk)
        )
    }
}
