/*
 * Schedules, cancels and shows mail reminders through the Android alarm service, shared as a
 * single lazily created instance. setReminder builds an intent carrying the account, folder and
 * message ids and wraps it in a PendingIntent keyed by the reminder id. It then registers a
 * wall-clock wake-up alarm, and cancelReminder rebuilds the same intent to remove it. On Android O
 * and above the alarm targets MailBroadcastReceiver, below that MailService. initReminder
 * re-registers the reminders the DAO returns, and showReminder posts a reminder's notification and
 * then deletes it from the database.
 */
package net.daum.android.solmail.service.reminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Date;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.ReminderDAO;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.android.solmail.notification.item.NotificationItem;
import net.daum.android.solmail.notification.item.ReminderNotifiationItem;
import net.daum.android.solmail.push.MailBroadcastReceiver;
import net.daum.android.solmail.service.MailService;
import net.daum.android.solmail.util.LogUtils;

public class ReminderManager {

    /**
     * Obtained from the application context once, when the single instance is built, and reused by
     * every set and cancel call.
     */
    AlarmManager alarmManager = (AlarmManager) MailApplication.getInstance().getSystemService(Context.ALARM_SERVICE);

    public static final String EXTRAS_KEY_ACCOUNT_ID = "accountId";
    public static final String EXTRAS_KEY_FOLDER_ID = "folderId";
    public static final String EXTRAS_KEY_MESSAGE_ID = "messageId";

    public static ReminderManager getInstance() {
        return InstanceHolder.instance;
    }

    private ReminderManager() {
    }

    /**
     * Request code is the id narrowed to int plus 20000, so reminder 7 uses 20007. A broadcast
     * must go with the receiver target and a service with the service target, so this choice has
     * to match the class set on the intent. FLAG_UPDATE_CURRENT replaces the extras of an existing
     * matching PendingIntent instead of creating a second one.
     */
    private static PendingIntent createPendingIntent(Context context, long reminderId, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getBroadcast(context, (int) reminderId + 20000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getService(context, (int) reminderId + 20000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Future reminders keep their time. A past-due one, say due at now minus 60000 ms, is moved to
     * now plus 5000 ms and fires almost at once. The new time lives only on the in-memory model,
     * because nothing here writes it back to the DAO.
     */
    public static void initReminder(Context context) {
        List<ReminderModel> list = ReminderDAO.getInstance().getList(context, -1L, -1L, -1L);
        Date now = new Date();
        long now_long = now.getTime();
        for (ReminderModel reminder : list) {
            if (reminder.getRemindDate() > now_long) {
                ReminderManager.getInstance().setReminder(context, reminder);
            } else {
                reminder.setRemindDate(now_long + 5 * 1000);
                ReminderManager.getInstance().setReminder(context, reminder);
            }
        }
    }

    /**
     * A null reminder is only logged. The reminder is deleted even when no notification item could
     * be built, so a failed lookup drops it for good.
     */
    public static void showReminder(Context context, ReminderModel reminder) {
        LogUtils.i("ReminderManager", "Reminder:" + reminder);
        if (reminder != null) {
            NotificationItem notificationItem = ReminderManager.getInstance().makeNotificationForReminder(context, reminder);
            if (notificationItem != null) {
                NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification id is (id % 10000) + 30000, so id 12345 gives 32345. Ids that
                // differ by a multiple of 10000 share one slot, and cancelling first clears
                // whatever was shown there.
                notiManager.cancel((int) (reminder.getId() % 10000) + 30000);
                NotificationHelperFactory.create().notify(context, (int) (reminder.getId() % 10000) + 30000, notificationItem);
            }
            // 처리가 끝난 리마인더는 db에서 지운다.
            ReminderDAO.getInstance().delete(context, reminder);
        }

    }

    /**
     * 메일 리마인드 알람을 등록한다.
     */
    public void setReminder(Context context, ReminderModel reminder) {
        // Action, target class and request code are what the system compares when matching
        // PendingIntents. Extras are not compared.
        Intent intent = new Intent("net.daum.android.mail.service.REMINDER");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setClass(context, MailBroadcastReceiver.class);
        } else {
            intent.setClass(context, MailService.class);
        }
        intent.putExtra(EXTRAS_KEY_ACCOUNT_ID, reminder.getAccountId());
        intent.putExtra(EXTRAS_KEY_FOLDER_ID, reminder.getFolderId());
        intent.putExtra(EXTRAS_KEY_MESSAGE_ID, reminder.getMessageId());

        PendingIntent pendingIntent = createPendingIntent(context, reminder.getId(), intent);
        LogUtils.i("ReminderManager", "add reminder:" + reminder);

        // remindDate is epoch milliseconds. The M+ call can fire during idle, the KitKat call
        // fires at the exact time, and older systems use the plain set call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder.getRemindDate(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, reminder.getRemindDate(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminder.getRemindDate(), pendingIntent);
        }
    }

    /**
     * 메일 리마인드 예약 알람을 삭제한다.
     */
    public void cancelReminder(Context context, ReminderModel reminder) {
        LogUtils.i("ReminderManager", "cancel reminder:" + reminder);
        Intent intent = new Intent("net.daum.android.mail.service.REMINDER");
        // 등록할 때와 같은 대상으로 만들어야 알람이 취소된다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setClass(context, MailBroadcastReceiver.class);
        } else {
            intent.setClass(context, MailService.class);
        }
        intent.putExtra(EXTRAS_KEY_ACCOUNT_ID, reminder.getAccountId());
        intent.putExtra(EXTRAS_KEY_FOLDER_ID, reminder.getFolderId());
        intent.putExtra(EXTRAS_KEY_MESSAGE_ID, reminder.getMessageId());

        PendingIntent pendingIntent = createPendingIntent(context, reminder.getId(), intent);
        // Removes the alarm only if a PendingIntent with the same action, class and request code
        // exists.
        alarmManager.cancel(pendingIntent);
    }

    /**
     * 리마인드 알림을 만돌어 처리 - NotificationHelperFactory.create().notify(context, notificationId,
     * item); - 실제 notify는 여기서 처리하지 말것.
     */
    public NotificationItem makeNotificationForReminder(Context context, ReminderModel reminder) {
        // Returns null for a null reminder or when building the item throws, for example during
        // account lookup. The exception is only printed.
        if (reminder != null) {
            try {
                return new ReminderNotifiationItem(context, AccountManager.getInstance().getAccount(reminder.getAccountId()), reminder);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    // Initialization-on-demand holder
    // getInstance를 통해 InstanceHolder.instance를 요청하기 전까지는 로딩안됨.
    static final class InstanceHolder {
        /**
         * Built on first access to the holder, which happens through getInstance.
         */
        static volatile ReminderManager instance = new ReminderManager();
    }

}
