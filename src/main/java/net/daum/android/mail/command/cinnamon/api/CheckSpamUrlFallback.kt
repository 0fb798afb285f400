package net.daum.android.mail.command.cinnamon.api

import app.ui.model.ApiException

internal object CheckSpamUrlFallback : (Throwable) ->  net.daum.android.mail.command.cinnamon.model.mail.CinnamonSpamUrlInfo? {
    /**
     * A 404 becomes an empty CinnamonSpamUrlInfo, and any other error yields null.
     */
    override fun invoke(e: Throwable): net.daum.android.mail.command.cinnamon.model.mail.CinnamonSpamUrlInfo?
         = if (e is ApiException && e.code == 404) net.daum.android.mail.command.cinnamon.model.mail.CinnamonSpamUrlInfo() else null
}
