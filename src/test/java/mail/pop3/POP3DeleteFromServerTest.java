/*
 * Delivers two mails to the local server and adds a POP account. A first sync must store both and
 * leave both on the server. The account's delete-from-server flag is then turned on and saved, and
 * a third mail is delivered. The next sync must store all three, with the new one downloaded, and
 * the server count must drop from three to two.
 */
package mail.pop3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import account.AccountManager2;
import app.account.command.SettingsCommand;
import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;
import java.util.List;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.login.account.setting.AccountScreens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A POP3 sync leaves the mails it fetches on the server, unless the account's "delete from server" is on. */
@RunWith(RobolectricTestRunner.class)
public class POP3DeleteFromServerTest {
    private final MailServerAccount mail = new MailServerAccount();

    @After
    public void stopServer() {
        mail.stop();
    }

    /**
     * Throws an AssertionError naming the subject instead of returning null, so a missing mail
     * fails with a clear message.
     */
    private static SMessage bySubject(List<SMessage> messages, String subject) {
        for (SMessage m : messages) if (subject.equals(m.getSubject())) return m;
        throw new AssertionError("no mail " + subject);
    }

    /**
     * Counts the messages in the user's inbox on the server, independently of the app's stored
     * copies.
     */
    private int onServer() throws Exception {
        return mail.server.getManagers().getImapHostManager().getInbox(mail.user).getMessageCount();
    }

    @Test
    public void syncDeletesOnlyWhenAsked() throws Exception {
        mail.deliver("From: ann@localhost\r\nTo: " + MailServerAccount.EMAIL + "\r\nSubject: Keep\r\n\r\nkept\r\n");
        mail.deliver("From: ann@localhost\r\nTo: " + MailServerAccount.EMAIL + "\r\nSubject: Keep too\r\n\r\nkept\r\n");
        Account account = mail.saveAccount(Account.TYPE_POP);
        // The folder list is fetched first so the account has its folders before the first sync.
        TestObserver<Void> folders = Completable.create(new SettingsCommand(account, SettingsCommand.TYPE_FOLDER_LIST)).test();
        AllSyncWorkerTest.idleUntil(folders::isTerminated);
        assertEquals(2, AccountScreens.messages(AccountScreens.sync(account)).size());
        // With the delete flag off, both fetched mails remain on the server.
        assertEquals(2, onServer());

        account.setDeleteEmailServer(true);
        // The flag is saved through AccountManager2 so the next sync reads the updated account.
        AccountManager2.Companion.getInstance().updateAccount(account);
        mail.deliver("From: ann@localhost\r\nTo: " + MailServerAccount.EMAIL + "\r\nSubject: Take\r\n\r\ntaken\r\n");
        List<SMessage> stored = AccountScreens.messages(AccountScreens.sync(account));
        assertEquals(3, stored.size());
        assertTrue(bySubject(stored, "Take").isDownloaded());
        // Worked count: the server held 3 mails before this sync and holds 2 after it, so one was
        // removed, while all 3 are stored locally and "Take" is downloaded.
        assertEquals(2, onServer());
    }
}
