/*
 * Checks the failure path of sending from an IMAP account. A mail with no recipient is sent and
 * the write screen finishes. A notification then appears whose tap intent has the host
 * writeFromFail, while the SMTP server has received nothing. The notification's saved intent
 * starts the launcher screen, which forwards to the write screen, and that screen must show a
 * dialog with the send-fail title. A local mail API server runs for the whole class and its
 * appinfo address is published as a system property; the mail server is stopped after each test.
 */
package net.daum.android.mail.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import java.io.IOException;
import mailapi.MailApiServer;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.StartActivity;
import net.daum.android.mail.StartOnHost;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The send error path: a mail without a recipient is refused by the SMTP server, the failure notification shows, and
 * its tap (a deep link through the launcher) reopens the write screen, which offers to send the failed mail again.
 */
@RunWith(RobolectricTestRunner.class)
public class SendFailureTest {
    /**
     * Shared by every test of the class: it is started once in startServer and stopped in
     * stopServer.
     */
    private static MailApiServer api;
    /**
     * A new instance is made for each test, and stopMail stops it after that test.
     */
    private final MailServerAccount mail = new MailServerAccount();

    @BeforeClass
    public static void startServer() throws IOException {
        api = new MailApiServer();
        // The value returned by start(0) is the prefix of the appinfo.json address published under
        // the mailapi.appinfo property.
        System.setProperty("mailapi.appinfo", api.start(0) + "/appinfo.json");
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
        // Clearing the property keeps later test classes in the same JVM from seeing this server's
        // address.
        System.clearProperty("mailapi.appinfo");
    }

    @After
    public void stopMail() {
        mail.stop();
    }

    /** The notification that reopens a failed mail (its tap goes to daummail://writeFromFail). */
    private static Notification failureNotification(NotificationManager manager) {
        // Returns the first posted notification whose saved tap intent has a data URI with that
        // host. A notification without a content intent or data is skipped, and null means none
        // has been posted yet.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            Intent tap = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            if (tap != null && tap.getData() != null && "writeFromFail".equals(tap.getData().getHost())) return n;
        }
        return null;
    }

    @Test
    public void aMailWithoutRecipientFailsAndReopensFromItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AllSyncWorkerTest.imapAccountWithFolders(mail);
        org.robolectric.android.controller.ActivityController<WriteActivity> controller = Robolectric.buildActivity(
                WriteActivity.class, new Intent(app, WriteActivity.class).putExtra("mode", 1)).setup();
        WriteActivity write = controller.get();
        write.getSubjectEdit().setText("Nobody to send to");
        write.getContentEdit().setText("Body");
        write.getBinding().writeSendBtn.performClick();
        // isFinishing right after the click shows that the screen closes on the send click, even
        // though the mail has no recipient.
        assertTrue(write.isFinishing());
        controller.pause().stop().destroy(); // as the system does with a finished screen

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The failure is reported asynchronously, so the test waits until the notification is
        // posted.
        AllSyncWorkerTest.idleUntil(() -> failureNotification(manager) != null);
        Notification failure = failureNotification(manager);
        assertNotNull(failure);
        // Zero received messages confirms that the refused mail never reached the SMTP server.
        assertEquals(0, mail.server.getReceivedMessages().length);

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The loop only drains the queue of started intents, so that the getNextStartedActivity
        // call after the launcher returns the intent the launcher started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the write screen asked for before (a contacts permission): the tap's screen comes next
        }
        // The launcher screen is built from the notification's saved intent, the same deep link
        // that a tap would deliver.
        Activity start = Robolectric.buildActivity(StartActivity.class, shadowOf(failure.contentIntent).getSavedIntent())
                .setup().get();
        StartOnHost.settle(app, start);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WriteActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(WriteActivity.class, next).setup();
        // Idling the main looper lets the write screen post its dialog, which is then the latest
        // dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // All texts in the dialog's view tree are collected, and the check passes only if one of
        // them equals the send-fail title string; the list itself is the failure message.
        assertTrue(PortalAccountRule.texts(dialog.getWindow().getDecorView()).toString(),
                PortalAccountRule.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.write_dialog_send_fail_title)));
    }
}
