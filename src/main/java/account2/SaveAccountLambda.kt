/*
 * Maps the given LoginAccount onto the stored CinnamonApi form and saves it, replacing any earlier
 * last-login account. loginId becomes daumId and portalId becomes associatedDaumId, the reverse of
 * AccountRefreshLambda's mapping.
 */
package account2

import app.login.LoginAccount

class SaveAccountLambda(
    private val account: LoginAccount,
) {
    suspend operator fun invoke() {
        AccountStorage.saveAccount(
            CinnamonApi(
                daumId = account.loginId,
                userId = account.userId,
                associatedDaumId = account.portalId,
                accountId = account.messengerAccountId,
                kakaoEmailId = account.messengerEmailId,
                termOfLoginValidity = account.termOfLoginValidity,
                useKakaoTalk = account.useMessengerApp,
                isSimple = account.isSimpleAccount
            )
        )
    }
}
