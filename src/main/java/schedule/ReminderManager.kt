package schedule

import android.util.Log
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import app.base.AuthDialogClickListener
import app.dao.ReminderDao
import app.notify.AlarmBroadcastAction
import app.notify.MessageKey
import app.notify.TraceHolder
import app.ui.Logger2
import app.util.MailUtils
import dialog.showOkCancelDialog
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.common.receiver.MailBroadcastReceiver
import notification.ReminderNotificationItem

/**
 * Sets and cancels the reminder alarms (AlarmManager) that wake MailBroadcastReceiver, and shows the
 * reminder notification when one fires. The reminders themselves are stored by ReminderDao
 * (MessageKey: lastNotifiedAt is the row id, mailboxId the folder, timestamp the remind date).
 */
class ReminderManager {

    @JvmField
    val alarmManager: AlarmManager =
        MailApplication.getInstance().applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Cancels the alarm of the reminder. Action, component, package and request code must match
     * those of setReminder, or nothing is cancelled (extras are not compared).
     */
    fun cancel(context: Context, reminder: MessageKey) {
        Logger2.printLog(Log.INFO, "ReminderManager", "[reminder] cancel reminder:$reminder")
        alarmManager.cancel(createPendingIntent(context, reminder, createIntent(context, reminder)))
    }

    /**
     * Fires exactly (alarm clock) when exact alarms are allowed, else an inexact RTC_WAKEUP alarm
     * that may also run in Doze.
     */
    fun setAlarm(reminder: MessageKey, intent: PendingIntent, exactAlarmAllowed: Boolean?) {
        Logger2.printLog(Log.DEBUG, "ReminderManager", "[permission] setAlarm exactAlarmAllowed=$exactAlarmAllowed")
        if (exactAlarmAllowed!!) {
            alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(reminder.timestamp, null), intent)
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder.timestamp, intent)
        }
    }

    /**
     * Sets the alarm of the reminder. With a fragment (a screen to ask from), from API 31 the user is
     * first asked for the exact-alarm permission; the fragment's callback then hears of the set
     * reminder. Without one, the alarm is set with whatever permission is held.
     */
    fun setReminder(context: Context, reminder: MessageKey, fragment: ((Boolean) -> Unit)?) {
        val intent = createIntent(context, reminder)
        Logger2.printLog(Log.INFO, "ReminderManager", "[reminder] set alarm for reminder:$reminder")
        if (fragment != null) {
            val callback = AlarmBroadcastAction(this, reminder, context, intent, fragment)
            val permissionResult: (Boolean) -> Unit = { allowed -> callback.invoke(allowed) }
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            Logger2.printLog(
                Log.INFO,
                "PermissionHandler",
                "[permission] exact-alarm canScheduleExactAlarms:${canScheduleExactAlarms(context)}"
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                // OK opens the system page (AuthDialogClickListener kind 5); cancel, back or outside
                // reports false.
                showOkCancelDialog(
                    context,
                    context.getString(R.string.permission_exact_alarm),
                    context.getString(R.string.exact_alarm_permission_desc),
                    onShow = null,
                    configure = { builder ->
                        builder.dialogTypeCustomCancelListener =
                            DialogInterface.OnCancelListener { permissionResult(false) }
                    },
                    callback = AuthDialogClickListener(context, permissionResult, alarmManager, 5)
                )
            } else {
                permissionResult(true)
            }
        } else {
            setAlarm(reminder, createPendingIntent(context, reminder, intent), canScheduleExactAlarms(context))
        }
    }

    companion object {
        @JvmStatic
        val instance: ReminderManager
            get() = TraceHolder.tracer

        /**
         * Sets the alarms of every stored reminder again (after boot or an upgrade); reminders
         * already due fire 5 seconds from now.
         */
        @JvmStatic
        fun initReminder(context: Context) {
            Logger2.printLog(Log.INFO, "ReminderManager", "[reminder] initReminder")
            Single.fromCallable { ReminderDao.INSTANCE.loadAll(context, -1L) }
                .subscribeOn(Schedulers.io())
                .subscribe({ list ->
                    val now = System.currentTimeMillis()
                    for (item in list) {
                        val reminder = item as MessageKey
                        val due = if (reminder.timestamp > now) reminder else MessageKey(
                            reminder.lastNotifiedAt, reminder.accountId, reminder.mailboxId, reminder.messageId,
                            now + 5_000L, reminder.subject, false, reminder.sender, reminder.threadKey
                        )
                        instance.setReminder(context, due, null)
                    }
                }, { e -> Logger2.error("ReminderManager", "initReminder", e) })
        }

        /**
         * Posts the notification of the reminder (id 30000 + id % 10000, replacing one posted under
         * that id) and then deletes the reminder row. A null reminder is only logged.
         */
        @JvmStatic
        fun showReminder(context: Context, reminder: MessageKey?) {
            Logger2.printLog(Log.INFO, "ReminderManager", "[reminder] show noti (delete db) reminder:$reminder")
            reminder ?: return
            val notificationId = (reminder.lastNotifiedAt % 10_000L).toInt() + 30_000
            val notification = MailUtils.createNotification(ReminderNotificationItem(context, reminder))
            MailUtils.cancelNotification(notificationId)
            MailUtils.notifyNotification(notificationId, notification)
            ReminderDao.INSTANCE.delete(context, reminder)
        }

        @JvmStatic
        fun canScheduleExactAlarms(context: Context): Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()

        private fun createIntent(context: Context, reminder: MessageKey): Intent =
            Intent("net.daum.android.mail.service.REMINDER").apply {
                setClass(context, MailBroadcastReceiver::class.java)
                setPackage(context.packageName)
                putExtra("accountId", reminder.accountId)
                putExtra("folderId", reminder.mailboxId)
                putExtra("messageId", reminder.messageId)
                addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            }

        /** Request code 9000 + the id's hash; the same code replaces an earlier alarm of the reminder. */
        private fun createPendingIntent(context: Context, reminder: MessageKey, intent: Intent): PendingIntent =
            PendingIntent.getBroadcast(
                context,
                java.lang.Long.hashCode(reminder.lastNotifiedAt) + 9_000,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
    }
}
