/*
 * Sends one name and email to the address-add endpoint and checks the result field of the reply
 * body. A NOT_AUTH result becomes a 401 ApiException inside the try, so the catch block repeats
 * the same request once. The second attempt accepts only OK and throws 501 otherwise. When a reply
 * is OK and its success list is non-empty, the account's last address sync source is set to the
 * Daum address label.
 */
package net.daum.android.mail.command.cinnamon.api

import mail.address.AddressSource
import app.ui.model.ApiException
import app.ui.Logger2
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddAddressParam
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddAddressResponse
import net.daum.android.mail.backend.model.base.toDataParam
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

/**
 * Adds one contact; a NOT_AUTH reply is sent once more, and any reply other than OK throws
 * ApiException.
 */
suspend fun cinnamonAddressAdd(account: Account, name: String, email: String, cookie: String): Response<CinnamonAddAddressResponse> {
    // Assigned only inside the try; the final return is reached only when that block finished
    // without throwing, so it is always set there.
    val response: Response<CinnamonAddAddressResponse>
    Logger2.debug("CinnamonAPI", " [call address add] ${account.email} add $name $email")
    val data = listOf(CinnamonAddAddressParam(name, email))
    try {
        response = CinnamonAPI.getCinnamonInterface(account).addAddress(
            CinnamonAPI.setupHeader(account, cookie),
            data.toDataParam()
        ).execute()
        if (response.body()?.result == "NOT_AUTH") {
            throw ApiException(401, "address exception not_auth").apply {
                this.accountId = account.id
            }
        } else if (response.body()?.result != "OK") {
            // A null body also lands here, since its result reads as null; this 501 is caught
            // below and rethrown because its code is not 401.
            throw ApiException(501, "address exception ${response.body()?.result}").apply {
                this.accountId = account.id
            }
        } else {
            if (response.body()!!.success.isNotEmpty()) {
                account.settings.setAsDefaultLastAddressSync(AddressSource.DAUM_ADDRESS.label)
            }
        }
    } catch (e: ApiException) {
        // An unauthorized answer is retried once; any other failure is passed on
        if (e.code == 401) {
            return CinnamonAPI.getCinnamonInterface(account).addAddress(
                CinnamonAPI.setupHeader(account, cookie),
                data.toDataParam()
            ).execute().also {
                // A second NOT_AUTH is not retried again; it becomes a 501 like any other non-OK
                // result.
                if (it.body()?.result != "OK") {
                    throw ApiException(501, "address exception ${it.body()?.result}").apply {
                        this.accountId = account.id
                    }
                } else {
                    if (it.body()!!.success.isNotEmpty()) {
                        account.settings.setAsDefaultLastAddressSync(AddressSource.DAUM_ADDRESS.label)
                    }
                }
            }

        } else {
            throw e
        }
    }
    return response
}
