/*
 * Routes server push messages for an account into system notifications, one path for new mail and
 * one for sent-mail confirmations. Each public entry point first applies the app's chosen locale,
 * then checks the account's notification settings, and only then hands the message list to a
 * shared builder step. That step picks the item type and a per-account notification id and posts
 * through the helper returned by NotificationHelperFactory.
 */
package net.daum.android.solmail.notification;

import android.content.Context;

import java.util.List;

import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.PushMessage;
import net.daum.android.solmail.notification.item.DaumConfirmMailNotificationItem;
import net.daum.android.solmail.notification.item.DaumMailNotificationItem;
import net.daum.android.solmail.notification.item.NotificationItem;
import net.daum.android.solmail.util.AccountUtils;
import net.daum.android.solmail.util.LogUtils;

public class DaumPushMessageNotifier extends MessageNotifier {
    private static final String logTag = DaumPushMessageNotifier.class.getSimpleName(); 

    /**
     * New-mail pushes need both the account's new-message permission and a time outside the push
     * deny window; a denied push is only logged and dropped.
     */
    public static void notifyMailPush(Context context, Account account, List<PushMessage> pushMessages) {
        initLocale(context);
        
        if (AccountUtils.canNotifyNewMessage(account) && !AccountUtils.isPushDenyTime(account)) { //푸시메일 알림 시간 동안에 notification은 받지 않는다.
            LogUtils.i(logTag, "[push] can Notify " + LogUtils.getMaskedEmail(account.getEmail()));
            showPushNotification(context, account, pushMessages, NotificationHelperFactory.NOTI_TYPE_NEWMAIL);
        } else {
            LogUtils.w(logTag, "[push] deny notify new mai push " + LogUtils.getMaskedEmail(account.getEmail()));
        }
    }
    
    /**
     * Unlike the new-mail path, confirmations skip the canNotifyNewMessage check and are gated
     * only by the deny window.
     */
    public static void notifyConfirmPush(Context context, Account account, List<PushMessage> pushMessages) {
        initLocale(context);
        
        if (!AccountUtils.isPushDenyTime(account)) { //푸시메일 알림 시간 동안에 notification은 받지 않는다.
            LogUtils.i(logTag, "[push] can Notify Confirm " + LogUtils.getMaskedEmail(account.getEmail()));
            showPushNotification(context, account, pushMessages, NotificationHelperFactory.NOTI_TYPE_CONFIRMSENTMAIL);
        } else {
            LogUtils.w(logTag, "[push] deny notify confirm push " + LogUtils.getMaskedEmail(account.getEmail()));
        }
    }
    
    private static void showPushNotification(Context context, Account account, List<PushMessage> pushMessages, int notiType) {
        // A null or empty list returns without posting and without logging anything.
        if (pushMessages != null && pushMessages.size() > 0) {
            int notificationId;
            NotificationItem notificationItem;
            
            // Any type other than NOTI_TYPE_NEWMAIL is treated as a confirmation.
            if (NotificationHelperFactory.NOTI_TYPE_NEWMAIL == notiType) {
                // The id is the account id plus a base, so account 5 gets 1005 for new mail and
                // 1105 for confirmations; posting again with the same id replaces the earlier
                // notification.
                notificationId = (int) account.getId() + NotificationHelperFactory.NOTI_ID_BASE_NEW_MAIL;
                notificationItem = new DaumMailNotificationItem(context, account, pushMessages);
            } else {
                notificationItem = new DaumConfirmMailNotificationItem(context, account, pushMessages);
                notificationId = (int) account.getId() + NotificationHelperFactory.NOTI_ID_BASE_CONFIRM_MAIL;
            }
            // The three-argument notify applies FLAG_AUTO_CANCEL, so tapping the notification
            // dismisses it.
            NotificationHelperFactory.create().notify(context, notificationId, notificationItem);
        }
    }
}
