package cinnamon.api

import android.util.Log
import retrofit2.Response
import app.ui.Logger2

class CinnamonInfoCall(private val index: Int) : suspend (String, String) -> Response<*> {
    /**
     * object2 is the ifModifiedSince value. It is sent for favicon and sticker but only logged for
     * the notice date.
     */
    override suspend fun invoke(object1: String, object2: String): Response<*> {
        return when (index) {
            0 -> {
                Logger2.printLog(Log.INFO, "CinnamonAPI", " [call getFaviconInfo] ifModifiedSince:" + object2)
                return CinnamonClient.cinnamonApi.faviconInfo(object2).execute()
            }
            1 -> {
                Logger2.printLog(Log.INFO, "CinnamonAPI", " [call noticeLastUpdateDate] ifModifiedSince:" + object2)
                return CinnamonClient.shortTimeoutApi.lastNoticeUpdatedDate().execute()
            }
            else -> {
                // Any index other than 0 and 1 fetches sticker info.
                Logger2.printLog(Log.INFO, "CinnamonAPI", " [call getStickerInfo] ifModifiedSince:" + object2)
                return CinnamonClient.cinnamonApi.getStickerInfo(object2).execute()
            }
        }
    }
}
