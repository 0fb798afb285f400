package net.daum.android.mail.command.cinnamon.api

import app.ui.Logger2
import retrofit2.Response

internal class ImapProviderProfileRequest(private val filename: String) :
    suspend (String, String) -> Response<String> {
    override suspend fun invoke(authData: String, ifModifedSince: String): Response<String> {
        Logger2.debug("CinnamonAPI", " [call getImapProviderProfile] filename:${filename} ifModifedSince:${ifModifedSince}")
        // Only ifModifedSince goes into the provider request, with no account headers attached.
        return CinnamonAPI.daumCinnamon.getProvider(ifModifedSince).execute()
    }
}
