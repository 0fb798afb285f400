/*
 * Supplies the version-check API call. It ignores both string arguments it receives and runs the
 * version request synchronously with execute() inside the suspend lambda.
 */
package net.daum.android.mail.command.cinnamon.api

import app.ui.Logger2
import net.daum.android.mail.command.cinnamon.model.CinnamonVersion
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

fun checkVersionLambda(account: Account?): suspend (String, String) -> Response<CinnamonVersion> = { _, _ ->
    Logger2.debug("CinnamonAPI", "[call version] check server maintainence")
    CinnamonAPI.getCinnamonInterface(account).version().execute()
}
