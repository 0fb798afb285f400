package net.daum.android.mail.command.cinnamon.api

import app.ui.Logger2
import retrofit2.Call

internal class SearchCancelAction(private val request: Call<net.daum.android.mail.command.cinnamon.model.mail.SearchResponse>) : () -> Unit {
    override fun invoke() {
        Logger2.debug("CinnamonAPI", " [call search] cancel")
        // Cancels only the captured call, so a new search needs a new action.
        request.cancel()
    }
}
