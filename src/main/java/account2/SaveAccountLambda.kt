package account2

import app.login.LoginAccount

class SaveAccountLambda(
    private val account: LoginAccount,
) {
    suspend operator fun invoke() {
        // Field names shift between the two types: loginId becomes daumId and daumId becomes
        // associatedDaumId. Keep this in step with AccountRefreshLambda.
        AccountStorage.saveAccount(
            CinnamonApi(
                daumId = account.loginId,
                userId = account.userId,
                associatedDaumId = account.daumId,
                accountId = account.kakaoAccountId,
                kakaoEmailId = account.kakaoEmailId,
                termOfLoginValidity = account.termOfLoginValidity,
                useKakaoTalk = account.useKakaoTalk,
                isSimple = account.isSimpleAccount
            )
        )
    }
}
