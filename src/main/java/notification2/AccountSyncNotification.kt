package notification2

import android.content.Context
import net.daum.android.mail.legacy.model.Account

/**
 * Foreground notification of the widget's account sync; shown like the all-accounts sync.
 */
class AccountSyncNotification(notificationId: Int, context: Context, account: Account?) :
    AllSyncNotification(notificationId, context, account)
