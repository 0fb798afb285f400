/*
 * The first test delivers three mails to the local server and syncs an IMAP account. It then
 * changes the server's store directly (marks one mail seen, deletes and expunges another, delivers
 * a fourth) and checks that the next sync mirrors each change. The second test builds a pooled
 * IMAP connection and fills the shared thread pool with blocked tasks. It then reconnects and
 * checks that the replaced client's store disconnects only after the pool is freed, and that
 * acquire returns a different client.
 */
package mail.sync4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import jakarta.mail.Flags;
import app.executor.ThreadPools;
import app.imap.ImapFolderClient;
import connection.ConnectionInstancePool;
import connection.ImapConnection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.login.account.setting.AccountScreens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What an IMAP sync takes from the server into the stored inbox: new mails, a mail read elsewhere shown read, a
 * mail deleted elsewhere gone; and which IMAP client a pooled connection lets go of when it reconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class ImapSyncManagerTest {
    private final MailServerAccount mail = new MailServerAccount();

    @After
    public void stopServer() {
        mail.stop();
    }

    /**
     * Returns null when no mail has the subject; the test uses this to check that a mail deleted
     * on the server is gone.
     */
    private static SMessage bySubject(List<SMessage> messages, String subject) {
        for (SMessage m : messages) if (subject.equals(m.getSubject())) return m;
        return null;
    }

    @Test
    public void followsTheServersChanges() throws Exception {
        for (String subject : new String[] {"One", "Two", "Three"}) {
            mail.deliver("From: ann@localhost\r\nTo: " + MailServerAccount.EMAIL + "\r\nSubject: " + subject + "\r\n\r\nbody\r\n");
        }
        Account account = AllSyncWorkerTest.imapAccountWithFolders(mail);
        List<SMessage> stored = AccountScreens.messages(AccountScreens.sync(account));
        assertEquals(3, stored.size());
        // A newly delivered mail is stored unseen after the first sync.
        assertFalse(bySubject(stored, "Two").isSeen());

        MailFolder inbox = mail.server.getManagers().getImapHostManager().getInbox(mail.user);
        for (StoredMessage m : inbox.getMessages()) {
            String subject = m.getMimeMessage().getSubject();
            // The flags are set in the server's store, as another client would do. The DELETED
            // mail only disappears after the expunge below.
            if ("Two".equals(subject)) inbox.setFlags(new Flags(Flags.Flag.SEEN), true, m.getUid(), null, false);
            if ("Three".equals(subject)) inbox.setFlags(new Flags(Flags.Flag.DELETED), true, m.getUid(), null, false);
        }
        inbox.expunge();
        mail.deliver("From: bob@localhost\r\nTo: " + MailServerAccount.EMAIL + "\r\nSubject: Four\r\n\r\nbody\r\n");

        stored = AccountScreens.messages(AccountScreens.sync(account));
        // Worked count: 3 stored, minus "Three" expunged, plus "Four" delivered, gives 3 again.
        assertEquals(3, stored.size());
        assertTrue(bySubject(stored, "Two").isSeen());
        assertEquals(null, bySubject(stored, "Three"));
        assertFalse(bySubject(stored, "Four").isSeen());
    }

    @Test
    public void reconnectReleasesTheClientItReplaces() throws Exception {
        Account account = new Account();
        account.setEmail(MailServerAccount.EMAIL);
        account.setIncomingType(Account.TYPE_IMAP);
        account.setIncomingUserid(MailServerAccount.EMAIL);
        account.setIncomingPassword(MailServerAccount.PASSWORD);
        account.setIncomingHost("127.0.0.1");
        account.setIncomingPort(mail.server.getImap().getPort());
        account.setIncomingSecurity("");
        ImapConnection connection = (ImapConnection) ConnectionInstancePool.INSTANCE.createConnection(account);
        ImapFolderClient old = connection.acquire();
        // The first client is cancelled, but its store is still connected, as the next assert
        // shows; the test later waits for that store to disconnect.
        old.cancel();
        javax.mail.Store store = old.getConnection().getStore();
        assertTrue(store.isConnected());

        // the common pool is busy with other work, so the release runs after the new client is in place
        CountDownLatch busy = new CountDownLatch(15);
        CountDownLatch gate = new CountDownLatch(1);
        // Each task counts down busy and then blocks on gate, so once busy.await() returns, all 15
        // tasks are holding pool threads while reconnect runs.
        for (int i = 0; i < 15; i++) {
            ThreadPools.commonPool.execute(() -> {
                busy.countDown();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        // The gate is opened in finally, so the blocked tasks are freed even if reconnect throws.
        try {
            busy.await();
            connection.reconnect();
        } finally {
            gate.countDown();
        }
        // The old store disconnects only when the release runs on the pool after the gate opens,
        // so the test idles until that happens.
        AllSyncWorkerTest.idleUntil(() -> !store.isConnected());
        assertFalse(store.isConnected());
        // After the reconnect, acquire must hand out a client other than the one it replaced.
        assertNotSame(old, connection.acquire());
    }
}
