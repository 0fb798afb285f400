package app.mail.loader

import net.daum.android.mail.legacy.model.SMessage

/**
 * The sent-notification (read receipt) image URLs found in one mail's body: SentNotiFilter adds
 * each URL once while filtering, and the read view sends and clears them when the mail is shown.
 */
class SentNotiProcessor(val message: SMessage?) {
    val detectedUrls: MutableList<String> = ArrayList()
}
