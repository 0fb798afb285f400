package app.account.command;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.legacy.model.Account;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account check that the account screens run (ConnectionFactory.createConnectionSingle, ValidateAccountCommand)
 * against GreenMail: what each kind of failure reports, and that a failed incoming check skips the outgoing one.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidateAccountCommandTest {
    private final MailServerAccount mail = new MailServerAccount();

    @After
    public void stopServer() {
        mail.stop();
    }

    private static ResultCode check(Account account) {
        return io.reactivex.Single.create(new ValidateAccountCommand(account, true, true)).blockingGet().type;
    }

    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void eachFailureReportsItsKind() throws Exception {
        Account imap = mail.saveAccount(Account.TYPE_IMAP);
        assertEquals(ResultCode.SUCCESS, check(imap));

        // incoming failures come first: the outgoing server is not checked after them
        imap.setIncomingPassword("wrong");
        imap.setSmtpPassword("wrong");
        assertEquals(ResultCode.FAIL_INCOMING_AUTH, check(imap));
        imap.setIncomingPassword(MailServerAccount.PASSWORD);

        // after a good incoming check, the outgoing one
        assertEquals(ResultCode.FAIL_OUTGOING_AUTH, check(imap));
        imap.setSmtpPassword(MailServerAccount.PASSWORD);
        imap.setSmtpPort(closedPort());
        assertEquals(ResultCode.FAIL_OUTGOING_CONNECT, check(imap));
        imap.setSmtpPort(mail.server.getSmtp().getPort());

        Account pop = mail.saveAccount(Account.TYPE_POP);
        assertEquals(ResultCode.SUCCESS, check(pop));
        pop.setIncomingPort(closedPort());
        pop.setSmtpPassword("wrong");
        assertEquals(ResultCode.FAIL_INCOMING_CONNECT, check(pop));
    }
}
