package net.daum.android.mail.notification.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import androidx.work.WorkManager;
import app.media.MailBackgroundWork;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import jakarta.mail.Flags;
import java.util.ArrayList;
import java.util.List;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.StartActivity;
import net.daum.android.mail.StartOnHost;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.write.WriteActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Notification actions: the new-mail notification that a background sync shows offers reply, read and
 * delete for its mail; read marks the mail read on the server, delete moves it out of the server's inbox, reply
 * opens the write screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    private final MailServerAccount mail = new MailServerAccount();

    @After
    public void stopServer() {
        mail.stop();
    }

    /** A mail arrives at the server, then the background all-sync runs; returns the notification it shows. */
    private Notification newMail(Account account, String subject) throws Exception {
        Thread.sleep(1100); // a later arrival than the mails before
        mail.deliver("From: Ann <ann@localhost>\r\nTo: tester@localhost\r\nSubject: " + subject + "\r\n\r\nbody\r\n");
        Context context = RuntimeEnvironment.getApplication();
        WorkManager wm = WorkManager.getInstance(context);
        MailBackgroundWork.enqueueAllSync(account, false).getResult().get();
        AllSyncWorkerTest.idleUntil(() -> AllSyncWorkerTest.finished(wm, MailBackgroundWork.createOneTimeSyncTag(account)));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification((int) account.getId() + 1000);
    }

    private List<String> inbox() throws Exception {
        MailFolder inbox = mail.server.getManagers().getImapHostManager().getInbox(mail.user);
        List<String> subjects = new ArrayList<>();
        for (StoredMessage m : inbox.getMessages()) {
            if (!m.isSet(Flags.Flag.DELETED)) subjects.add(m.getMimeMessage().getSubject() + (m.isSet(Flags.Flag.SEEN) ? " (read)" : ""));
        }
        return subjects;
    }

    @Test
    public void readDeleteAndReplyFromTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        WorkManager wm = WorkManager.getInstance(app);
        AllSyncWorkerTest.idleUntil(() -> AllSyncWorkerTest.finished(wm, "onetime_lazy_init"));
        mail.deliver("From: Ann <ann@localhost>\r\nTo: tester@localhost\r\nSubject: Old news\r\n\r\nbody\r\n");
        Account account = AllSyncWorkerTest.imapAccountWithFolders(mail);
        // the first sync brings the mails as they are: nothing new to tell yet
        assertNull(newMail(account, "Lunch"));
        Notification dinner = newMail(account, "Dinner");
        assertNotNull(dinner);
        assertTrue(dinner.extras.toString(), dinner.extras.toString().contains("Dinner"));
        assertEquals(3, dinner.actions.length);

        dinner.actions[1].actionIntent.send(); // read
        AllSyncWorkerTest.idleUntil(() -> {
            try {
                return inbox().contains("Dinner (read)");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(inbox().toString(), inbox().contains("Dinner (read)"));

        Notification walk = newMail(account, "Walk");
        walk.actions[2].actionIntent.send(); // delete
        AllSyncWorkerTest.idleUntil(() -> {
            try {
                return !inbox().contains("Walk");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertFalse(inbox().toString(), inbox().contains("Walk"));

        Notification tea = newMail(account, "Tea");
        tea.actions[0].actionIntent.send(); // reply
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), reply.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(StartActivity.class, reply).setup().get();
        StartOnHost.settle(app, start);
        Intent write = shadowOf(app).getNextStartedActivity();
        assertEquals(WriteActivity.class.getName(), write.getComponent().getClassName());
    }
}
