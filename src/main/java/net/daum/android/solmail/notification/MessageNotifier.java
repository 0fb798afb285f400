/*
 * Posts new-mail notifications for polled non-Daum accounts and cancels them per account.
 * notifyNewMessage applies the app locale, checks the account's notification settings, loads
 * messages newer than the account's notification point, and posts only when checkNewMessages finds
 * a received date later than the last one notified. checkNewMessages also advances that stored
 * time, so the same batch is not notified twice. Notification ids are the account id plus
 * NOTI_ID_BASE_NEW_MAIL, the same ids that the cancel methods remove.
 */
package net.daum.android.solmail.notification;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.List;
import java.util.Locale;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.notification.item.MailNotificationItem;
import net.daum.android.solmail.util.AccountUtils;
import net.daum.android.solmail.util.LogUtils;

public class MessageNotifier {
    private static final String logTag = MessageNotifier.class.getSimpleName();

    /**
     * Returns true whenever the account is eligible and has a positive notification point, even if
     * no notification is posted; returns false when it is not eligible or the point is 0 or less.
     */
    public static boolean notifyNewMessage(Context context, Account account) {
        initLocale(context);

        // Daum accounts are excluded here, since their notifications arrive through
        // DaumPushMessageNotifier.
        if (!account.isDaum() && AccountUtils.canNotifyNewMessage(account) && !AccountUtils.isPushDenyTime(account)) {
            long lastMessageProcessTime = account.getSettings().getCurrentNotiPoint();
            LogUtils.i(logTag, "[noti imap/pop] canNotify " + LogUtils.getMaskedEmail(account.getEmail()) + " last precessed message date:"+lastMessageProcessTime);
            // A point of 0 or less means no baseline, so nothing is queried.
            if (lastMessageProcessTime > 0) {
                List<SMessage> newMessages = MessageDAO.getInstance().getNewMessagesAfterMessage(context, account.getId(), lastMessageProcessTime);
                int newMessageCount = 0;
                if (newMessages != null && newMessages.size() > 0) {
                    newMessageCount = newMessages.size();
                    // The count passed to the item is the full list size, even when only some of
                    // the messages are newer than the last notification.
                    if (checkNewMessages(account, newMessages)) {
                        MailNotificationItem mailNotificationItem = new MailNotificationItem(context, account, newMessages, newMessageCount);
                        NotificationHelperFactory.create().notify(context, (int) account.getId() + NotificationHelperFactory.NOTI_ID_BASE_NEW_MAIL, mailNotificationItem);
                    }
                }

                return true;
            }
        } else {
            LogUtils.i(logTag, "cannot Notify " + LogUtils.getMaskedEmail(account.getEmail()));
        }
        return false;
    }

    /**
     * Overwrites the resource configuration with the locale chosen in the app, so strings loaded
     * later for notifications use that language. The change is made only on API 17 and later,
     * where Configuration.setLocale exists.
     */
    public static void initLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Locale currentLocale = EnvManager.getInstance().getCurrentLocale();
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(currentLocale);
            context.getResources().updateConfiguration(
                    configuration,
                    context.getResources().getDisplayMetrics());
            LogUtils.d("SDK Version:" + Build.VERSION.SDK_INT + ", Language setting change");
        } else {
            LogUtils.d("SDK Version:" + Build.VERSION.SDK_INT + ", Language setting is NOT Supported");
        }
    }

    /**
     * Takes the latest received date in the list and compares it with the last notified time. For
     * example, with a stored time of 1000 and dates 900 and 1200, it stores 1200 and returns true;
     * the same list again gives 1200, which is not above 1200, so it returns false. A null or
     * empty list returns false.
     */
    private static boolean checkNewMessages(Account account, List<SMessage> newMessages) {
        if (newMessages == null || newMessages.isEmpty() == true) {
            return false;
        }

        long previousTime = account.getSettings().getLastNewMessageNotiTime();
        long maxReceivedDate = 0L;
        for (SMessage message : newMessages) {
            if (message.getReceivedDate() > maxReceivedDate) {
                maxReceivedDate = message.getReceivedDate();
            }
        }

        if (maxReceivedDate > previousTime) {
            LogUtils.i(logTag, "[noti imap/pop] new Message ");
            account.getSettings().setLastNewMessageNotiTime(maxReceivedDate);
            return true;
        } else {
            LogUtils.i(logTag, "[noti imap/pop] no new Message : " + (maxReceivedDate > previousTime) + ", lastNewMessageNotiTime : " + previousTime + ", maxReceivedDate : " + maxReceivedDate);
            return false;
        }
    }

    /**
     * A null account does nothing. A combined account cancels the new-mail notification of every
     * account from AccountManager. Only new-mail ids are removed; confirmation notifications stay.
     */
    public static void cancel(Context context, Account account) {
        if (account != null) {
            if (account.isCombined() == true) {
                //통합계정일 경우 모두를 제거 한다.
                List<Account> accounts = AccountManager.getInstance().getAccounts();
                for (Account acc : accounts) {
                    int notiMailId = (int) (acc.getId() + NotificationHelperFactory.NOTI_ID_BASE_NEW_MAIL);
                    NotificationHelperFactory.create().cancel(context, notiMailId);
                }
            } else {
                int notiMailId = (int) (account.getId() + NotificationHelperFactory.NOTI_ID_BASE_NEW_MAIL);
                NotificationHelperFactory.create().cancel(context, notiMailId);
            }
        }
    }

    public static void cancel(Context context, long accountId) {
        // Uses the same id formula as above, so account 3 cancels id 1003.
        NotificationHelperFactory.create().cancel(context, (int) accountId + NotificationHelperFactory.NOTI_ID_BASE_NEW_MAIL);
    }
}
