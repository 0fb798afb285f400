package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.command.cinnamon.model.settings.MailApiStatusResponse
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

internal class CheckMailApiStatusRequest(private val account: Account) : suspend (String, String) -> Response<MailApiStatusResponse> {
    override suspend fun invoke(authData: String, ifModifedSince: String): Response<MailApiStatusResponse> {
        // Headers come from the account and authData on the short-timeout client, and execute()
        // blocks until the response arrives.
        return CinnamonAPI.daumShortTimeout.getMailApiStatus(CinnamonAPI.setupHeader(account, authData)).execute()
    }
}
