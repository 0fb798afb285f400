/*
 * Shares text to the memo activity with a send intent and checks that it is stored as a mail in
 * the account's self folder, both in the local database and on the IMAP server. The test polls the
 * database until the self-type folder exists and holds a message, then checks the subject and
 * lists the server's mailboxes as folder:subject strings. A second share without a subject must
 * then add a second memo whose subject is the shared text.
 */
package net.daum.android.mail.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import app.dao.MailDao;
import app.dao.MessageDao;
import java.util.List;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.SelfFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text shared to the memo target is saved as a mail to the IMAP account's own "to me" folder, at the server. */
@RunWith(RobolectricTestRunner.class)
public class MemoActivityTest {
    private final MailServerAccount mail = new MailServerAccount();

    @After
    public void stopServer() {
        mail.stop();
    }

    @Test
    public void sharedTextIsSavedToMe() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = AllSyncWorkerTest.imapAccountWithFolders(mail);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setClass(context, MemoActivity.class)
                .putExtra(Intent.EXTRA_SUBJECT, "Shopping")
                .putExtra(Intent.EXTRA_TEXT, "Buy milk");
        // setup carries the activity through create, start and resume; the memo is saved later,
        // which is why the database is polled afterwards.
        Robolectric.buildActivity(MemoActivity.class, share).setup();

        SFolder[] self = {null};
        AllSyncWorkerTest.idleUntil(() -> {
            // The folder is looked up again on every poll and kept in the array for the checks
            // that follow.
            self[0] = MailDao.folderDao.getFolderByType(context, account.getId(), SelfFolder.class);
            // Only the first 20 messages from offset 0 are read, enough for the one or two memos
            // this test creates.
            return self[0] != null && !MessageDao.getInstance()
                    .getFolderMessages(context, account.getId(), self[0].getId(), 0, 20).isEmpty();
        });
        assertNotNull(self[0]);
        List<SMessage> memos = MessageDao.getInstance().getFolderMessages(context, account.getId(), self[0].getId(), 0, 20);
        // Exactly one message means the share was saved once and the folder held nothing else.
        assertEquals(1, memos.size());
        assertEquals("Shopping", memos.get(0).getSubject());
        // and at the server, in the account's own mailbox
        List<String> atServer = new java.util.ArrayList<>();
        for (com.icegreen.greenmail.store.MailFolder folder
                : mail.server.getManagers().getImapHostManager().listMailboxes(mail.user, "*")) {
            for (com.icegreen.greenmail.store.StoredMessage m : folder.getMessages()) {
                atServer.add(folder.getName() + ":" + m.getMimeMessage().getSubject());
            }
        }
        // Matching on the subject suffix finds the memo whatever name the server gives the
        // account's own mailbox.
        assertTrue(atServer.toString(), atServer.stream().anyMatch(s -> s.endsWith(":Shopping")));

        // shared without a subject: the text, whole, becomes the subject
        Robolectric.buildActivity(MemoActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setClass(context, MemoActivity.class).putExtra(Intent.EXTRA_TEXT, "Buy bread")).setup();
        // Waiting for exactly two messages shows that the second share added a memo instead of
        // replacing the first.
        AllSyncWorkerTest.idleUntil(() -> MessageDao.getInstance()
                .getFolderMessages(context, account.getId(), self[0].getId(), 0, 20).size() == 2);
        List<String> subjects = new java.util.ArrayList<>();
        for (SMessage m : MessageDao.getInstance().getFolderMessages(context, account.getId(), self[0].getId(), 0, 20)) {
            subjects.add(m.getSubject());
        }
        // contains is used because no order of the folder's messages is assumed.
        assertTrue(subjects.toString(), subjects.contains("Buy bread"));
    }
}
