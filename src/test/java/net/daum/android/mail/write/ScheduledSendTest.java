/*
 * Schedules a new mail for a later day and time through the write screen, then checks both the
 * picked value and the result at the server. The reserve button first shows a two-button warning
 * dialog, and its right button leads to a date picker and then a time picker. Each picker is
 * confirmed through its positive button, and the main looper is idled so the next dialog appears.
 * The formatted date-time is compared with the view model's value. The mail is then sent, and the
 * account's reservation folder is polled until the mail shows there, while the inbox must not hold
 * it.
 */
package net.daum.android.mail.write;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import app.dao.MailDao;
import java.util.Calendar;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Scheduled send: a day and time picked through the write screen's schedule button make the mail a
 * reservation at the server (its reserved mailbox, not yet delivered), for that day and time.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledSendTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void pickedDayAndTimeMakeAReservation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The extra mode 1 is the same value the other write-screen tests here use to open a
        // compose screen for a new mail.
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class,
                new Intent(context, WriteActivity.class).putExtra("mode", 1)).setup().get();
        write.getToCcBccView().getToEdit().setText(portal.account.getEmail());
        write.getSubjectEdit().setText("See you later");
        write.getContentEdit().setText("Body");

        write.getBinding().reserveButton.performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        // Tapping the warning dialog's right button is what opens the date picker fetched below as
        // the latest dialog.
        warning.findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();
        Calendar day = Calendar.getInstance();
        // Two days ahead keeps the picked moment in the future whatever the current clock time,
        // and adding to DAY_OF_MONTH rolls over into the next month or year at a month's end.
        day.add(Calendar.DAY_OF_MONTH, 2);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Calling onClick with BUTTON_POSITIVE runs the dialog's OK handler directly, without a
        // rendered button.
        datePicker.onClick(datePicker, DialogInterface.BUTTON_POSITIVE); // its OK button
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 5);
        timePicker.onClick(timePicker, DialogInterface.BUTTON_POSITIVE);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The expected value has the layout yyyyMMddHHmmss. Calendar.MONTH counts from 0, hence
        // the +1, so month index 2 becomes 03. The picked 9:05 becomes 090500, with zero seconds.
        String expected = String.format("%04d%02d%02d090500", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH));
        org.junit.Assert.assertEquals(expected, write.viewModel.getDateTime());

        write.getBinding().writeSendBtn.performClick();
        SMessage[] reserved = {null};
        // syncInbox returns the inbox folder, which is kept for the check at the end.
        SFolder inbox = portal.syncInbox();
        SFolder folder = MailDao.DEFAULT_INSTANCE.getFolderByType(context, portal.account.getId(), DaumReserveFolder.class);
        assertNotNull(folder);
        // The send goes out asynchronously, so the reservation folder's messages are read again on
        // each poll until one with the subject appears; if several match, the last one wins.
        PortalAccountRule.waitFor(() -> {
            for (SMessage m : portal.syncedMessages(folder)) if ("See you later".equals(m.getSubject())) reserved[0] = m;
            return reserved[0] != null;
        });
        assertNotNull(reserved[0]);
        // A reserved mail must not be delivered yet, so no mail in the inbox list may carry the
        // subject.
        for (SMessage m : portal.syncedMessages(inbox)) assertFalse("See you later".equals(m.getSubject()));
    }
}
