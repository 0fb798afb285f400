package shared

import app.login.LoginAccount
import app.login.LoginResult

/**
 * Builds the signed-in account from a fresh login result (app/auth/session/AuthTokenResolver):
 * the ids, mail-login validity and messenger ids come from the result, the two flags from the
 * stored account.
 */
object LoginAccountFactory {
    fun copyWithFlags(result: LoginResult, useMessengerApp: Boolean, isSimpleAccount: Boolean): LoginAccount =
        LoginAccount(
            loginId = result.loginId,
            userId = result.userId,
            portalId = result.daumId,
            messengerAccountId = result.kakaoAccountId,
            messengerEmailId = result.kakaoEmailId,
            termOfLoginValidity = result.termOfLoginValidity,
            isSimpleAccount = isSimpleAccount,
            useMessengerApp = useMessengerApp
        )
}
