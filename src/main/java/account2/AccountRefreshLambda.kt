package account2

import builders.withContext
import app.mail.util2.Dispatchers
import app.login.LoginAccount

class AccountRefreshLambda {

    /**
     * Returns null when nothing is stored. Only simple accounts are re-authenticated; other
     * accounts are rebuilt from storage as they are.
     */
    suspend operator fun invoke(): LoginAccount? {
        // 동기화
        val currentAccount = AccountStorage.loadAccount() ?: return null
        if (!currentAccount.isSimple) {
            return LoginAccount(
                loginId = currentAccount.daumId,
                userId = currentAccount.userId,
                daumId = currentAccount.associatedDaumId,
                kakaoAccountId = currentAccount.accountId,
                kakaoEmailId = currentAccount.kakaoEmailId,
                termOfLoginValidity = currentAccount.termOfLoginValidity,
                isSimpleAccount = false,
                useKakaoTalk = currentAccount.useKakaoTalk
            )
        }

        // Authentication runs on the IO dispatcher. A null result keeps the stored accountId.
        val storageAccount = withContext(Dispatchers.IO) {
            AccountManager.authenticateCinnamonAccount(currentAccount.daumId)
        }

        return LoginAccount(
            loginId = currentAccount.daumId,
            userId = currentAccount.userId,
            daumId = currentAccount.associatedDaumId,
            kakaoAccountId = storageAccount?.accountId ?: currentAccount.accountId,
            kakaoEmailId = currentAccount.kakaoEmailId,
            termOfLoginValidity = currentAccount.termOfLoginValidity,
            isSimpleAccount = true,
            useKakaoTalk = runCatching { storageAccount?.useKakaoTalk.toBoolean() }
                .getOrDefault(currentAccount.useKakaoTalk)
        )
    }
}
