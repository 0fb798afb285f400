package net.daum.android.mail.command.cinnamon.api

import logging.AppLogger
import retrofit2.Call

internal class SearchCancelAction(private val request: Call<net.daum.android.mail.command.cinnamon.model.mail.SearchResponse>) : () -> Unit {
    override fun invoke() {
        AppLogger.log("CinnamonAPI", " [call search] cancel")
        // Cancels only the captured call, so a new search needs a new action.
        request.cancel()
    }
}
