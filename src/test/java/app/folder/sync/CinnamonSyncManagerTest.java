/*
 * Syncs the portal account against the test server, then reads back through the DAOs what the sync
 * wrote, checking folder names and inbox subjects from the seed. It then grows the inbox to 21
 * mails, deletes the oldest at the server and checks that the next sync drops the local copy as
 * well, leaving exactly 20.
 */
package app.folder.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.dao.MailDao;
import app.dao.MessageDao;
import app.mail.SentMailsTest;
import app.mail.display.FeatureFlags;
import java.util.ArrayList;
import java.util.List;
import mail.sync3.AbstractSyncManager;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.list.MailListPagingTest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Portal account: the sync manager brings the server's folders and mails into the app's database. */
@RunWith(RobolectricTestRunner.class)
public class CinnamonSyncManagerTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void syncStoresServerFoldersAndMails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = portal.account;
        // onAccountChanged binds the manager to the account before reset runs. The assertions
        // below read only what reset wrote to the database.
        AbstractSyncManager sync = FeatureFlags.createSyncManager(context, account, null);
        sync.onAccountChanged(account);
        sync.reset();

        List<String> folders = new ArrayList<>();
        for (SFolder f : MailDao.DEFAULT_INSTANCE.getFolders(context, account)) folders.add(f.getName());
        assertTrue(folders.toString(), folders.contains("Projects"));
        SFolder inbox = MailDao.DEFAULT_INSTANCE.getFolderByType(context, account.getId(), InboxFolder.class);
        List<String> subjects = new ArrayList<>();
        // A limit of 50 covers the whole seeded inbox at this point.
        for (SMessage m : MessageDao.instance.getFolderMessages(context, account.getId(), inbox.getId(), 0, 50)) {
            subjects.add(m.getSubject());
        }
        assertTrue(subjects.toString(), subjects.contains("Welcome to your mailbox"));

        // 18 more mails: 21 in the inbox, and a pull to refresh keeps the oldest past its page of 20.
        for (int i = 1; i <= 18; i++) {
            MailListPagingTest.send(portal,
                    "{\"subject\":\"Note " + i + "\",\"contents\":\"<p>Note</p>\",\"toList\":[{\"addr\":\"mailtester@daum.net\"}]}");
        }
        // With 18 mails added, a count of 21 means the inbox held 3 before.
        assertEquals(21, portal.syncedMessages(inbox).size());
        // The oldest mail is deleted from the web: the server holds exactly one page of 20.
        SentMailsTest.request(portal, PortalAccountRule.USER, "DELETE", "/v2/mails",
                "mailIds=" + portal.message(inbox, "Welcome to your mailbox").getMailId());
        // After the deletion at the server, the next sync must also remove the local copy, even
        // though the mail lies beyond the first page of 20.
        subjects.clear();
        for (SMessage m : portal.syncedMessages(inbox)) subjects.add(m.getSubject());
        assertFalse(subjects.toString(), subjects.contains("Welcome to your mailbox"));
        // 21 minus the one deleted leaves 20.
        assertEquals(20, subjects.size());
    }
}
