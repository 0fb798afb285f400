package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import app.dao.ReminderDao;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Reminder on a mail (job 28): the read screen's reminder dialog stores it and sets an alarm; the alarm posts it. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTimeDialogTest {

    @Test
    public void confirmedReminderRingsThroughTheReceiver() throws Exception {
        MailServerAccount mail = new MailServerAccount();
        try {
            Account account = mail.saveAccount(Account.TYPE_IMAP);
            SMessage message = new SMessage();
            message.setAccountId(account.getId());
            message.setFolderId(7L);
            message.setId(42L);
            message.setSubject("Pay the rent");
            Context app = RuntimeEnvironment.getApplication();
            ShadowAlarmManager.setCanScheduleExactAlarms(true);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Calendar when = Calendar.getInstance();
            when.add(Calendar.DAY_OF_MONTH, 1);
            when.set(Calendar.HOUR_OF_DAY, 9);
            when.set(Calendar.MINUTE, 30);
            List<Boolean> told = new ArrayList<>();

            ReminderTimeDialog dialog = new ReminderTimeDialog(host, R.style.DialogSlideAnim);
            dialog.selectedDate = (Calendar) when.clone();
            dialog.message = message;
            dialog.parentFragment = set -> { told.add(set); return kotlin.Unit.INSTANCE; };
            dialog.show();
            dialog.findViewById(R.id.btn_confirm).performClick();

            assertNotNull(ReminderDao.INSTANCE.find(message));
            assertEquals(List.of(true), told);
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            when.set(Calendar.SECOND, 0);
            when.set(Calendar.MILLISECOND, 0);
            assertEquals(when.getTimeInMillis(), alarm.getTriggerAtMs());

            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
            assertEquals(1, posted.size());
            assertTrue(String.valueOf(posted.get(0).extras), posted.get(0).extras.toString().contains("Pay the rent"));
            assertNull(ReminderDao.INSTANCE.find(message));
        } finally {
            mail.stop();
        }
    }
}
