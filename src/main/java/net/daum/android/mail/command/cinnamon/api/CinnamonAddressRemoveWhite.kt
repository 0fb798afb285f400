/*
 * Sends the email as a one-element JSON array in modifyWhiteAddress's second argument with the
 * first null; the reply is ignored, so true returns unless execute throws.
 */
package net.daum.android.mail.command.cinnamon.api

import app.ui.Logger2
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

suspend fun cinnamonAddressRemoveWhite(account: Account, email: String, cookie:String): Response<Boolean> {
    Logger2.debug("CinnamonAPI", " [call address removeWhite] ${account.email} address=${Logger2.maskEmail(email)}")
    CinnamonAPI.getCinnamonInterface(account).modifyWhiteAddress(CinnamonAPI.setupHeader(account, cookie),null,"[\"$email\"]").execute()
    return Response.success(true)
}
