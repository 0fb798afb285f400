/*
 * Turns a one-argument callback into a notice notification. It forwards the stored info to
 * AppUtils, with or without a bitmap, under an id taken from sessionCounter.
 */
package app.folder

import android.graphics.Bitmap
import net.daum.android.mail.command.cinnamon.model.appInfo.NoticeNotificationInfo

class NoticeInfoCallback(
    private val info: NoticeNotificationInfo,
    private val kind: Int
) : Function1<Any, Unit> {
    // Kind 0 receives the image load failure, any other kind the loaded bitmap.
    override fun invoke(value: Any) {
        when (kind) {
            0 -> {
                // The post-increment passes the current counter value, then raises the counter by
                // one.
                AppUtils.showNoticeNotification(info, null, AppUtils.sessionCounter++)
            }
            else -> {
                // For non-zero kinds the value must be a Bitmap, or this cast throws
                // ClassCastException.
                val bitmap = value as Bitmap
                AppUtils.showNoticeNotification(info, bitmap, AppUtils.sessionCounter++)
            }
        }
    }
}
