/*
 * Sends the email as a one-element JSON array in modifyBlockAddress's first list argument, with
 * the second null; the reply is ignored, so true returns unless execute throws.
 */
package net.daum.android.mail.command.cinnamon.api

import app.ui.Logger2
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

suspend fun cinnamonAddressBlock(account: Account, email: String, cookie: String): Response<Boolean> {
    Logger2.debug("CinnamonAPI", " [call address block] ${account.email} address=${Logger2.maskEmail(email)}")
    CinnamonAPI.getCinnamonInterface(account).modifyBlockAddress(CinnamonAPI.setupHeader(account, cookie), "[\"$email\"]",null).execute()
    return Response.success(true)
}
