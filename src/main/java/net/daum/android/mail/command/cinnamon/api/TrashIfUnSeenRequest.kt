package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.legacy.model.Account
import app.ui.Logger2
import retrofit2.Response

internal class TrashIfUnSeenRequest(private val account: Account, private val folderId: String) : suspend (String, String) -> Response<Void> {
    override suspend fun invoke(authData: String, ifModifedSince: String): Response<Void> {
        Logger2.debug("CinnamonAPI", " [call folder trashIfSeen] ${account.email} name:${folderId}")
        // Passes the literal "TRASH" and folderId to trashUnread, with headers built from the
        // account and authData.
        return CinnamonAPI.getCinnamonInterface(account).trashUnread(CinnamonAPI.setupHeader(account, authData), "TRASH", folderId).execute()
    }
}
