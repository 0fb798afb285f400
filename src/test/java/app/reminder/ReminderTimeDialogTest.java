/*
 * Walks a reminder through its whole life: set from the read screen, stored, scheduled, scheduled
 * again after a boot broadcast, and fired. The test picks the 15th of next month in the dialog's
 * calendar and confirms. It rebuilds the expected trigger time from the hour, minute and AM/PM the
 * dialog shows, because the test does not fix the dialog's default time. Before the boot step it
 * removes the scheduled alarm, so the alarm found afterwards must come from the boot handling.
 * Firing that alarm's PendingIntent must post a notification naming the mail and remove the stored
 * reminder.
 */
package app.reminder;

import static app.download.AttachmentDownloadTest.openRead;
import static net.daum.android.mail.read.base.PortalReadActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import app.dao.ReminderDao;
import java.util.Calendar;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.read.base.ReadActivity;
import net.daum.android.mail.read.reminder.calendar.CalendarView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Reminder on a mail: the read screen's reminder button opens the dialog; the 15th of next month and
 * confirm store it and set its alarm; a boot sets the alarm again, and the alarm posts the reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTimeDialogTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void reminderFromTheReadScreenRingsAfterABoot() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Exact alarms are allowed so that scheduling is not blocked by that permission check.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        SFolder inbox = portal.syncInbox();
        SMessage message = portal.message(inbox, "Meeting notes");
        // The pager is given the whole folder's messages, with this mail as the one opened.
        ReadActivity read = openRead(inbox, message, portal.folderMessages(inbox));
        ViewPager2 pager = read.findViewById(R.id.read_pager);
        // The reminder button must be shown and have a listener before the click, or the click
        // would do nothing.
        assertTrue(PortalAccountRule.waitFor(() -> PortalAccountRule.texts(page(pager)).contains("Meeting notes")
                && page(pager).findViewById(R.id.reminder).isShown() && page(pager).findViewById(R.id.reminder).hasOnClickListeners()));
        page(pager).findViewById(R.id.reminder).performClick();
        assertTrue(PortalAccountRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReminderTimeDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ReminderTimeDialog dialog = (ReminderTimeDialog) ShadowDialog.getLatestDialog();

        // The calendar moves to next month before the day is picked, so the 15th found is in next
        // month.
        dialog.findViewById(R.id.calendar_next_button).performClick();
        View[] day = {null};
        // dayCell returns null until the new month's grid is built, so the lookup repeats inside
        // the wait.
        assertTrue(PortalAccountRule.waitFor(() -> (day[0] = dayCell(dialog, "15")) != null));
        GridView grid = (GridView) day[0].getParent();
        // The id passed is 0, so the pick rests on the view and its position.
        grid.performItemClick(day[0], grid.getPositionForView(day[0]), 0);
        dialog.findViewById(R.id.btn_confirm).performClick();

        // The reminder must be stored as soon as confirm is clicked.
        assertNotNull(ReminderDao.INSTANCE.find(message));
        Calendar when = Calendar.getInstance(); // the 15th of next month, at the time the dialog shows
        when.add(Calendar.MONTH, 1);
        when.set(Calendar.DAY_OF_MONTH, 15);
        // AM or PM is taken by comparing the dialog's label with the localized AM string.
        when.set(Calendar.AM_PM, app.getString(R.string.am).contentEquals(dialog.ampmText.getText()) ? Calendar.AM : Calendar.PM);
        // Calendar.HOUR runs from 0 to 11, so a shown 12 becomes 0 and AM_PM carries the half; for
        // example, 12 PM gives HOUR 0 with PM, which is noon.
        when.set(Calendar.HOUR, Integer.parseInt(dialog.hourText.getText().toString()) % 12);
        when.set(Calendar.MINUTE, Integer.parseInt(dialog.minuteText.getText().toString()));
        // Seconds and milliseconds are zeroed so that the expected time lands on a whole minute.
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(when.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // a restart loses the alarms; the boot broadcast has the app set them again
        alarms.getNextScheduledAlarm();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(PortalAccountRule.waitFor(() -> alarms.peekNextScheduledAlarm() != null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(when.getTimeInMillis(), alarm.getTriggerAtMs());

        // Sending the alarm's PendingIntent plays the alarm going off.
        alarm.operation.send();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification is matched by its extras containing the subject.
        assertTrue(PortalAccountRule.waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> n.extras.toString().contains("Meeting notes"))));
        // Once the reminder has fired, it must be gone from storage.
        assertNull(ReminderDao.INSTANCE.find(message));
    }

    /** The shown month's first cell that shows the day number. */
    private static View dayCell(ReminderTimeDialog dialog, String day) {
        // The current item modulo 3 picks the cached view for the shown month. The lookup yields
        // null before that page is built.
        CalendarView month = (CalendarView) dialog.pagerAdapter.viewCache.get(dialog.datePager.getCurrentItem() % 3);
        GridView grid = month == null ? null : month.gridView;
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i).findViewById(R.id.text_day);
            // Cells without a TextView day, or with other text, are skipped, and the first match
            // is returned.
            if (cell instanceof TextView && day.contentEquals(((TextView) cell).getText())) return grid.getChildAt(i);
        }
        return null;
    }
}
