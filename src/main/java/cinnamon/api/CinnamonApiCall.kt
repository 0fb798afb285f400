/*
 * Performs one of six blocking HTTP calls for an account, picked by kind, and p1 and p2 mean
 * something different for each call. Every branch logs the call with the account email masked,
 * builds headers from the account and headerFields, and runs the request synchronously with
 * execute(). It then returns the raw Retrofit Response, and the url argument is never read. Only
 * the address-add branch inspects the body and turns a bad result into ApiException. The token
 * branches validate their input first and may return an empty success without any network call.
 */
package cinnamon.api

import android.util.Log
import mail.address.AddressSource
import app.ui.model.ApiException
import retrofit2.Response
import app.ui.Logger2
import net.daum.android.mail.backend.model.base.toDataParam
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddAddressParam
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddAddressResponse
import net.daum.android.mail.command.cinnamon.model.token.CinnamonTokenInfo
import net.daum.android.mail.legacy.model.Account
import app.util2.ViewUtils
import unnamed.CommonUtils
import app.view.animation.urlEncode

/**
 * Cinnamon API request selected by [kind]; the first argument of [invoke] is used for the request headers.
 */
class CinnamonApiCall(
        private val account: Account,
        private val p1: String,
        private val p2: String,
        private val kind: Int,
) : suspend (String?, String?) -> Response<*> {
    override suspend fun invoke(headerFields: String?, url: String?): Response<*> {
        // Kinds 0 to 4 are distinct calls. Every other value, not only 5, runs token unregister.
        return when (kind) {
            0 -> {
                val addAddress = AddressSource.DAUM_ADDRESS
                Logger2.printLog(Log.INFO, "CinnamonAPI",
                        ViewUtils.concat5ToBuilder(" [call address add] ", CommonUtils.maskEmail(account, "account.email"), " add ", p1, " ").append(p2).toString())
                // A single address entry is built from p1 and p2, and the retry in the catch block
                // reuses it unchanged.
                val addrList = listOf(CinnamonAddAddressParam(p1, p2))
                try {
                    val response = CinnamonClient.getCinnamonInterface(account)
                            .addAddress(CinnamonClient.headersFor(account, headerFields), addrList.toDataParam()).execute()
                    val addResponse: CinnamonAddAddressResponse? = response.body()
                    // A NOT_AUTH result becomes code 401, which the catch block treats as
                    // retryable. Any other non-OK result, including a null body, becomes code 501
                    // and is rethrown by the catch.
                    if (addResponse?.result == "NOT_AUTH") {
                        throw ApiException(401, "address exception not_auth").also {
                            it.accountId = account.getId()
                        }
                    } else if (addResponse?.result != "OK") {
                        throw ApiException(
                                501,
                                "address exception ${addResponse?.result}"
                        ).also {
                            it.accountId = account.getId()
                        }
                    }
                    // Reaching this line means result equalled OK, so addResponse is not null
                    // here. The last sync label is updated only when the success list has entries.
                    if (addResponse!!.success.isNotEmpty()) account.settings.setAsDefaultLastAddressSync(addAddress.label)
                    response
                } catch (ae: ApiException) {
                    if (ae.code == 401) {
                        // The retry sends the identical request exactly once, and a failure here
                        // is not retried again. Unlike the first attempt, a NOT_AUTH result on the
                        // retry is reported as 501.
                        val response = CinnamonClient.getCinnamonInterface(account)
                                .addAddress(CinnamonClient.headersFor(account, headerFields), addrList.toDataParam()).execute()
                        val addResponse: CinnamonAddAddressResponse? = response.body()
                        if (addResponse?.result != "OK") {
                            throw ApiException(
                                    501,
                                    ViewUtils.concat2("address exception ", addResponse?.result)
                            ).also {
                                it.accountId = account.getId()
                            }
                        }
                        if (addResponse!!.success.isNotEmpty()) account.settings.setAsDefaultLastAddressSync(addAddress.label)
                        response
                    } else {
                        throw ae
                    }
                }
            }
            1 -> {
                Logger2.printLog(Log.INFO, "CinnamonAPI",
                        ViewUtils.concat5ToBuilder("[call getMessage] ", CommonUtils.maskEmail(account, "account.email"), " mailId:", p1, " headerFields:").append(p2).toString())
                CinnamonClient.getCinnamonInterface(account)
                        .getMessage(CinnamonClient.headersFor(account, headerFields), p1, p2, true).execute()
            }
            2 -> {
                Logger2.printLog(Log.INFO, "CinnamonAPI",
                        ViewUtils.concat5ToBuilder(" [call message move] ", CommonUtils.maskEmail(account, "account.email"), " toFolderId:", p1, " mailIds:").append(p2).toString())
                CinnamonClient.getCinnamonInterface(account).moveMessage(
                        CinnamonClient.headersFor(account, headerFields), p1, p2).execute()
            }
            3 -> {
                Logger2.printLog(Log.INFO, "CinnamonAPI",
                        ViewUtils.concat5ToBuilder("[call cancelSent] ", CommonUtils.maskEmail(account, "account.email"), " messageId:", p1, " toAddrs:").append(p2).toString())
                CinnamonClient.getCinnamonInterface(account).cancelSent(
                        CinnamonClient.headersFor(account, headerFields), p1.urlEncode(), p2).execute()
            }
            4 -> {
                Logger2.printLog(Log.INFO, "CinnamonAPI", ViewUtils.concat5ToBuilder(" [call token register] ", CommonUtils.maskEmail(account, "account.email"), " deviceid:", p1, " token:").append(Logger2.abbreviate(p2)).toString())
                // The token info takes p2 first and p1 second, the reverse of the logged order. If
                // validate() fails, require throws IllegalArgumentException before any request is
                // made.
                val pushToken = CinnamonTokenInfo(p2, p1)
                require(pushToken.validate()) { "DeviceID or Token is empty" }
                // When this account check is true, no request is made and an empty successful
                // Response is returned.
                if (!account.isIncomingKakaoCinnamon()) {
                    val response = CinnamonClient.getCinnamonInterface(account)
                            .registerToken(CinnamonClient.headersFor(account, headerFields), pushToken).execute()
                    // A 409 reply is turned into a success with a null body, so a conflict reaches
                    // the caller as success.
                    if (response.code() == 409) {
                        Response.success(null)
                    } else response
                } else Response.success(null)
            }
            else -> {
                Logger2.printLog(
                        Log.INFO, "CinnamonAPI", ViewUtils.concat5ToBuilder(
                        " [call token unregister] ", CommonUtils.maskEmail(account, "account.email"),
                        " deviceid:", p1, " token:"
                ).append(Logger2.abbreviate(p2)).toString()
                )
                val pushToken = CinnamonTokenInfo(p2, p1)
                // The validation matches registration, but here any non-success reply, 409
                // included, is returned unchanged.
                require(pushToken.validate()) { "DeviceID or Token is empty" }
                if (!account.isIncomingKakaoCinnamon()) {
                    CinnamonClient.getCinnamonInterface(account).unregisterToken(
                            CinnamonClient.headersFor(account, headerFields), pushToken).execute()
                } else Response.success(null)
            }
        }
    }
}
