/*
 * Runs verifyAccount against a local mail server that MailServerAccount starts, turning its
 * asynchronous callback into a return value. It checks that the result follows the server's
 * password for both IMAP and POP3 accounts.
 */
package account;

import static net.daum.android.mail.background.work.AllSyncWorkerTest.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.legacy.model.Account;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The folder-list check that ends adding an account (AccountManager2.verifyAccount, through the sync handler's
 * FolderSyncHandler): an IMAP or POP3 account that logs in passes, one the server refuses fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManager2Test {
    private final MailServerAccount mail = new MailServerAccount();

    @After
    public void stopServer() {
        mail.stop();
    }

    private static Boolean verify(Account account) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The one-element array lets the lambda store the result; null means the callback has not
        // run yet.
        Boolean[] result = {null};
        AccountManager2.Companion.getInstance().verifyAccount(context, account, ok -> result[0] = ok);
        // Waits until the callback has stored a value, so the caller sees the finished check.
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void passesAnAccountThatLogsInOnly() throws Exception {
        // The server password is changed before the accounts are saved, so their logins are
        // refused; restoring MailServerAccount.PASSWORD below makes the same accounts pass.
        mail.user.setPassword("changed");
        Account imap = mail.saveAccount(Account.TYPE_IMAP);
        assertEquals(Boolean.FALSE, verify(imap));
        Account pop = mail.saveAccount(Account.TYPE_POP);
        assertEquals(Boolean.FALSE, verify(pop));
        // A failed check still leaves the stored account with IMAP as its incoming type.
        assertEquals(Account.TYPE_IMAP, AccountManager2.Companion.getInstance().getAccountById(imap.getId()).getIncomingType());

        mail.user.setPassword(MailServerAccount.PASSWORD);
        assertEquals(Boolean.TRUE, verify(imap));
        assertEquals(Boolean.TRUE, verify(pop));
    }
}
