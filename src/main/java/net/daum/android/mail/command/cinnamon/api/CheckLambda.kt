/*
 * Builds a suspend lambda that logs a check and then passes the version request to
 * ApiWrapper.wrap.
 */
package net.daum.android.mail.command.cinnamon.api

import app.ui.Logger2
import net.daum.android.mail.legacy.model.Account
import app.ui.maskEmail

fun checkLambda(account: Account?) = suspend {
    // A null account or email logs an empty string.
    Logger2.debug("CinnamonAPI", "[call check ${account?.email?.let { maskEmail(it) } ?: ""}]")
    ApiWrapper.wrap(
        account,
        "CinnamonAPI\$check",
        checkVersionLambda(account)
    )
}
