package cinnamon.api

import io.ApiResponse

class CinnamonInfoCall(private val index: Int) : suspend (String, String) -> ApiResponse<*> {
    /**
     * object2 is the ifModifiedSince value. It is sent for favicon and sticker but only logged for
     * the notice date.
     */
    override suspend fun invoke(object1: String, object2: String): ApiResponse<*> {
        return when (index) {
            0 -> {
                com.sun.mail.imap.a_2.v(" [call getFaviconInfo] ifModifiedSince:", object2, 4, "CinnamonAPI")
                return CinnamonApi.cinnamonApi.faviconInfo(object2).execute()
            }
            1 -> {
                com.sun.mail.imap.a_2.v(" [call noticeLastUpdateDate] ifModifiedSince:", object2, 4, "CinnamonAPI")
                return CinnamonApi.shortTimeoutApi.lastNoticeUpdatedDate().execute()
            }
            else -> {
                // Any index other than 0 and 1 fetches sticker info.
                com.sun.mail.imap.a_2.v(" [call getStickerInfo] ifModifiedSince:", object2, 4, "CinnamonAPI")
                return CinnamonApi.cinnamonApi.getStickerInfo(object2).execute()
            }
        }
    }
}
