/*
 * Maps a DaumLoginApiModel to a LoginResult inside runCatching, so a failed login returns a failed
 * Result holding a LoginException.
 */
package net.daum.mf.login.data.login

import app.login.AccountError
import app.login.KeyValuePair
import app.login.LoginException
import app.login.LoginResult

/**
 * simplify [DaumLoginApiModel] to [LoginResult].
 */
internal fun DaumLoginApiModel.toLoginResult() = runCatching {
    // receive successful result (code == "200").
    if (code?.equals("200") != true) {
        // A null code also reaches here, because null?.equals yields null, which is not true.
        throw LoginException(
            errorCode = AccountError.FAILED,
            message = message,
            title = title,
            buttons = buttons?.map { KeyValuePair(it.title, it.redirectUrl) }.orEmpty(),
            redirectUrl = redirectUrl,
        )
    }

    // A missing or non-numeric termOfLoginValidity, such as "abc", falls back to 86_400; a null
    // userId or loginId becomes an empty string.
    LoginResult(
        userId = userId.orEmpty(),
        loginId = loginId.orEmpty(),
        daumId = daumId,
        termOfLoginValidity = termOfLoginValidity?.toLongOrNull() ?: 86_400,
        redirectUrl = redirectUrl,
        kakaoAccountId = kakaoAccountId,
        kakaoEmailId = kakaoEmailId,
    )
}
