/*
 * Sends the email as a one-element JSON array in modifyWhiteAddress's first argument with the
 * second null; the reply is ignored, and true returns unless execute throws.
 */
package net.daum.android.mail.command.cinnamon.api

import app.ui.Logger2
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

suspend fun cinnamonAddressWhite(account: Account, email: String, cookie:String): Response<Boolean> {
    Logger2.debug("CinnamonAPI", " [call address white] ${account.email} address=${Logger2.maskEmail(email)}")
    CinnamonAPI.getCinnamonInterface(account).modifyWhiteAddress(CinnamonAPI.setupHeader(account, cookie),"[\"$email\"]",null).execute()
    return Response.success(true)
}
