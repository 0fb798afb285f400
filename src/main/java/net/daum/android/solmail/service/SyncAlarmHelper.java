/*
 * Schedules, reschedules and cancels per-account sync alarms that broadcast a MAIL_SYNC action to
 * MailServiceManager. Every alarm is keyed by a PendingIntent from makeBroadcastSender, built from
 * the account id, so registering, rescheduling and cancelling all refer to the same alarm. The
 * first trigger is moved earlier by the time elapsed since the account's last alarm. On API 23 and
 * later a one-shot exact alarm is set, which checkRescheduling cancels and registers again; older
 * versions use a repeating alarm.
 */
package net.daum.android.solmail.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;

public class SyncAlarmHelper {

    AlarmManager alarmManager;
    /**
     * Only the application context obtained through this reference is used after construction.
     */
    WeakReference<Context> contextRef;

    public SyncAlarmHelper(Context context) {
        this.contextRef = new WeakReference<Context>(context);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Both the data URI and the request code carry the account id (account 3 gives request code
     * 489). Alarms for different accounts therefore stay distinct, while repeated calls for one
     * account match the same alarm.
     */
    public static PendingIntent makeBroadcastSender(Context context, String action, long accountId) {
        Intent intent = new Intent(context, MailServiceManager.class);
        intent.setAction(action);
        Uri uri = Uri.parse("daummail://accountId/" + accountId);
        intent.setData(uri);
        intent.putExtra("accountId", accountId);
        PendingIntent sender = PendingIntent.getBroadcast(context, (int) accountId + 486, intent, 0);
        return sender;
    }

    /**
     * Holds the computed first trigger time on the elapsed-realtime clock and the repeat interval,
     * both in milliseconds.
     */
    final class AlarmTiming {
        public long triggerAtMillis;
        public long intervalMillis;
        public AlarmTiming(long triggerAtMillis, long intervalMillis) {
            this.intervalMillis = intervalMillis;
            this.triggerAtMillis = triggerAtMillis;
        }
    }

    /**
     * 계정의 동기화 간격에 맞춰 동기화 알람을 등록한다.
     */

    public void registerImapSync(Account account) {

        // 동기화 간격 타입이 0 이 아니면 알람을 등록한다.
        if (account.getSettings().getSyncIntervalType() != 0) {
            long triggerAtMillis = 0;
            long lastAlarmTime = account.getSettings().getLastAlarmTime();
            // The sync interval is in seconds, and it is cast to long before multiplying by 1000.
            long intervalMillis = ((long) account.getSettings().getSyncInterval()) * 1000;
            long currentTimeMillis = System.currentTimeMillis();
            long gapTimeMillis = 0;

            // 마지막 알람 이후 경과 시간이 간격보다 짧으면 남은 시간 뒤에 알람이 울리도록 한다.
            if (lastAlarmTime != 0 && (gapTimeMillis = (currentTimeMillis - lastAlarmTime)) > 0 && ((intervalMillis - gapTimeMillis) > 0)) {
                // Example: a 900-second interval is 900000 ms; if the last alarm was 300000 ms
                // ago, the alarm fires 600000 ms from now. With no last time, or with a gap that
                // is not positive or not shorter than the interval, the else branch waits a full
                // interval.
                triggerAtMillis = SystemClock.elapsedRealtime() + intervalMillis - gapTimeMillis;
            } else {
                triggerAtMillis = SystemClock.elapsedRealtime() + intervalMillis;
            }

            AlarmTiming alarmTiming = new AlarmTiming(triggerAtMillis, intervalMillis);

            PendingIntent sender = makeBroadcastSender(contextRef.get().getApplicationContext(), "net.daum.android.mail.service.MAIL_SYNC", account.getId());

            LogUtils.i("SyncAlarmHelper", "register:" + account.getDisplayName() + ":" + account.getId() + " " +alarmTiming.intervalMillis);

            // From API 23 the alarm fires once and is allowed during idle, so another registration
            // is needed for each later sync; older versions repeat every intervalMillis.
            if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTiming.triggerAtMillis, sender);
            } else {
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTiming.triggerAtMillis, alarmTiming.intervalMillis, sender);
            }
        }
    }

    /**
     * Acts only on API 23 and later: it cancels the pending alarm and the PendingIntent, then
     * registers again, which recomputes the first trigger from the last alarm time.
     */
    public void checkRescheduling(Account checkAccount) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (BuildSettings.getInstance().isDebug()) {
                FileLogUtil.writeToFile("register again : " + (checkAccount != null ? checkAccount.getEmail() : ""));
            }

            PendingIntent sender = SyncAlarmHelper.makeBroadcastSender(contextRef.get().getApplicationContext(), "net.daum.android.mail.service.MAIL_SYNC", checkAccount.getId());
            alarmManager.cancel(sender);
            sender.cancel();
            registerImapSync(checkAccount);
        }
    }

    public void unregisterImapSync(long accountId) {
        LogUtils.i("SyncAlarmHelper", "unregisterImapSync:" + accountId);
        // Built with the same action and account id as at registration, so it matches that
        // account's alarm, which is then cancelled along with the PendingIntent itself.
        PendingIntent sender = SyncAlarmHelper.makeBroadcastSender(contextRef.get().getApplicationContext(), "net.daum.android.mail.service.MAIL_SYNC", accountId);
        alarmManager.cancel(sender);
        sender.cancel();
    }
}
