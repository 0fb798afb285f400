/*
 * Types and sends a mail to the portal account's own address, then resyncs the inbox and reads its
 * subjects once a second, for up to 30 tries, until the mail shows up. It then waits for the
 * send-complete notification, whose id is the account id plus 20000. The final assertion's message
 * lists the inbox subjects and every WorkManager job with its state, which shows where a failed
 * send stopped.
 */
package net.daum.android.mail.write;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import app.dao.MailDao;
import app.dao.MessageDao;
import app.mail.display.FeatureFlags;
import java.util.ArrayList;
import java.util.List;
import mail.sync3.AbstractSyncManager;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Write and send from a portal account: the mail goes out through the mail API (its stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PortalWriteActivityTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    private static List<String> inboxSubjects(Context context, Account account) {
        AbstractSyncManager sync = FeatureFlags.createSyncManager(context, account, null);
        sync.onAccountChanged(account);
        sync.reset();
        SFolder inbox = MailDao.DEFAULT_INSTANCE.getFolderByType(context, account.getId(), InboxFolder.class);
        List<String> subjects = new ArrayList<>();
        // Reads at most 50 messages from offset 0 of the local inbox, so the subjects reflect
        // whatever the sync has stored by then.
        for (SMessage m : MessageDao.instance.getFolderMessages(context, account.getId(), inbox.getId(), 0, 50)) {
            subjects.add(m.getSubject());
        }
        return subjects;
    }

    @Test
    public void typedMailIsSentThroughTheMailApi() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = portal.account;
        Intent intent = new Intent(context, WriteActivity.class).putExtra("mode", 1);
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, intent).setup().get();
        activity.getToCcBccView().getToEdit().setText(account.getEmail());
        activity.getSubjectEdit().setText("Sent through the API");
        activity.getContentEdit().setText("Body");

        activity.getBinding().writeSendBtn.performClick();
        List<String> subjects = inboxSubjects(context, account);
        // Up to 30 rounds of about one second each; the loop ends early once the subject is seen.
        for (int i = 0; i < 30 && !subjects.contains("Sent through the API"); i++) {
            long until = System.currentTimeMillis() + 1000;
            // A deadline one second ahead turns idleUntil into a one-second pause between resyncs.
            AllSyncWorkerTest.idleUntil(() -> System.currentTimeMillis() > until);
            subjects = inboxSubjects(context, account);
        }
        // the send ends as sent: the account's send-complete notification
        android.app.NotificationManager notifications = context.getSystemService(android.app.NotificationManager.class);
        AllSyncWorkerTest.idleUntil(() -> org.robolectric.Shadows.shadowOf(notifications)
                .getNotification((int) account.getId() + 20000) != null);
        assertTrue(org.robolectric.Shadows.shadowOf(notifications).getNotification((int) account.getId() + 20000) != null);
        // WorkQuery.fromStates with every WorkInfo state matches all jobs, and get blocks on the
        // returned future; the message is built even when the assertion passes.
        assertTrue(subjects + " " + androidx.work.WorkManager.getInstance(context).getWorkInfos(
                androidx.work.WorkQuery.fromStates(androidx.work.WorkInfo.State.values())).get(),
                subjects.contains("Sent through the API"));
    }
}
