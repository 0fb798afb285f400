package app.mail.ui

import app.ui.Logger2
import util.MailUtils

/**
 * 알림 취소를 수행하는 람다.
 *
 * @param notificationId 취소할 알림 ID
 */
class CancelNotificationAction(val notificationId: Int) : () -> Unit {
    /**
     * Logs before cancelling, so the id is recorded even if cancelling throws.
     */
    override fun invoke() {
        Logger2.verbose("BaseWorkerNotification", "[service] cancelNotificationAsync id=$notificationId")
        MailUtils.cancelNotification(notificationId)
    }
}
