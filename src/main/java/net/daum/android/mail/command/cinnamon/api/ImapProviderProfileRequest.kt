package net.daum.android.mail.command.cinnamon.api

import logging.AppLogger
import retrofit2.Response

internal class ImapProviderProfileRequest(private val filename: String) :
    suspend (String, String) -> Response<String> {
    override suspend fun invoke(authData: String, ifModifedSince: String): Response<String> {
        AppLogger.log("CinnamonAPI", " [call getImapProviderProfile] filename:${filename} ifModifedSince:${ifModifedSince}")
        // Only ifModifedSince goes into the provider request, with no account headers attached.
        return CinnamonAPI.daumCinnamon.getProvider(ifModifedSince).execute()
    }
}
