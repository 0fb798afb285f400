package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.command.cinnamon.model.sticker.StickerPackageItem
import app.ui.Logger2
import retrofit2.Response

internal object StickerInfoRequest : suspend (String, String) -> Response<List<StickerPackageItem>> {
    override suspend fun invoke(authData: String, ifModifedSince: String): Response<List<StickerPackageItem>> {
        Logger2.debug("CinnamonAPI", " [call getStickerInfo] ifModifedSince:${ifModifedSince}")
        // The fetch is conditioned on ifModifedSince alone, with no account headers, and execute()
        // blocks the calling thread.
        return CinnamonAPI.daumCinnamon.getStickerInfo(ifModifedSince).execute()
    }
}
