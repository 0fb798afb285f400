/*
 * Request body for ApiRequester that picks one of two contact calls by mode. Mode 0 marks the
 * address as the account's default sender on the Cinnamon server. Any other mode deletes a recent
 * contact through ApiClient.service. Both branches log first, run the call synchronously with
 * execute and return the raw Response; path is not used.
 */
package cinnamon.api

import android.util.Log
import api.ApiServiceFactory
import app.api.ApiClient
import app.ui.Logger2
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonDefaultSenderParam
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

internal class ContactAction(
    private val account: Account,
    private val addressId: Long,
    private val mode: Int
) : suspend (String, String) -> Response<*> {
    override suspend fun invoke(authToken: String, path: String): Response<*> {
        return when (mode) {
            0 -> {
                Logger2.printLog(
                    Log.INFO,
                    "CinnamonAPI",
                    " [call patchDefaultSenderAccount] " + account.email
                )
                // Client and headers both come from the account, so Kakao accounts get their own
                // client and host header.
                CinnamonClient.getCinnamonInterface(account).patchDefaultSenderAccount(
                    CinnamonClient.headersFor(account, authToken), addressId.toString(),
                    CinnamonDefaultSenderParam(
                        true
                    )
                ).execute()
            }
            else -> {
                Logger2.printLog(
                    Log.INFO,
                    "DanteAPI",
                    " [call recent contacts delete] " + account.email + " addressId:" + addressId
                )
                // Unlike mode 0, this passes null as the third header argument whatever the
                // account type.
                ApiClient.service.deleteRecentContact(
                    ApiServiceFactory.buildHeaders(account, authToken, null),
                    addressId
                ).execute()
            }
        }
    }
}
