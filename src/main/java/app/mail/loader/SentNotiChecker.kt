package app.mail.loader

import java.util.regex.Pattern

/**
 * Recognises the read-receipt tracking images that sent mails carry: an image served from a wwl
 * host of the portal's mail domains on port 4280.
 */
object SentNotiChecker {
    private val SENT_NOTI_URL: Pattern = Pattern.compile("https?://wwl[^/\"]*\\.(hanmail|daum)\\.net:4280/")

    /** True when the URL is a read-receipt tracking image. */
    @JvmStatic
    fun isSentNotiUrl(url: String?): Boolean = url != null && SENT_NOTI_URL.matcher(url).lookingAt()

    /** True when the text (a src value or a whole body) holds a read-receipt tracking URL. */
    @JvmStatic
    fun isSentNoti(text: String?): Boolean = text != null && SENT_NOTI_URL.matcher(text).find()
}
