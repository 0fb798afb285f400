/*
 * Loads the accounts setting for one account through the Cinnamon interface chosen for that
 * account, and runs the call synchronously.
 */
package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.command.cinnamon.model.settings.CinnamonAccountsSetting
import net.daum.android.mail.legacy.model.Account
import app.ui.Logger2
import retrofit2.Response

suspend fun cinnamonAccountSetting(
    account: Account,
    oAuthAccessToken: String?,
    oAuthAdditionalIdToken: String?,
): Response<CinnamonAccountsSetting?> {
    Logger2.debug("CinnamonAPI", " [call getAccountsSetting] ${account.email}")
    // A non-null access token is required, because a null one throws here before any request is
    // sent.
    return CinnamonAPI.getCinnamonInterface(account).getAccountsSetting(CinnamonAPI.setupHeader(account, oAuthAccessToken!!)).execute()
}
