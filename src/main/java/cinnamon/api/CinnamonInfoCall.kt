/*
 * Picks one of three public info requests by constructor index: favicon, last notice date or
 * sticker. The request runs synchronously through execute() and its raw response is returned.
 */
package cinnamon.api

import android.util.Log
import retrofit2.Response
import app.ui.Logger2

class CinnamonInfoCall(private val index: Int) : suspend (String, String) -> Response<*> {
    /**
     * ifModifiedSince is sent for favicon and sticker but only logged for the notice date.
     */
    override suspend fun invoke(loginData: String, ifModifiedSince: String): Response<*> {
        // Index 0 is the favicon, 1 is the notice date, and any other value, including a negative
        // one, is the sticker info.
        return when (index) {
            0 -> {
                Logger2.printLog(Log.INFO, "CinnamonAPI", " [call getFaviconInfo] ifModifiedSince:" + ifModifiedSince)
                return CinnamonClient.cinnamonApi.faviconInfo(ifModifiedSince).execute()
            }
            1 -> {
                Logger2.printLog(Log.INFO, "CinnamonAPI", " [call noticeLastUpdateDate] ifModifiedSince:" + ifModifiedSince)
                // Only the notice date uses shortTimeoutApi; favicon and sticker go through
                // cinnamonApi.
                return CinnamonClient.shortTimeoutApi.lastNoticeUpdatedDate().execute()
            }
            else -> {
                Logger2.printLog(Log.INFO, "CinnamonAPI", " [call getStickerInfo] ifModifiedSince:" + ifModifiedSince)
                return CinnamonClient.cinnamonApi.getStickerInfo(ifModifiedSince).execute()
            }
        }
    }
}
