package mail.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import app.account.command.SettingsCommand;
import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;
import net.daum.android.mail.HostWebView;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import app.dao.MailDao;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Create a mailbox: a portal user who has no mailbox yet signs in; the login waits at the mail API stand-in
 * (its first folder check is refused while the mailbox is made, and retried) and only then adds the account, whose
 * folder list then comes from the new mailbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class PortalMailboxTest {
    @Rule
    public PortalSignIn portal = new PortalSignIn();

    @Test
    public void aNewUsersLoginWaitsForItsMailboxAndAddsTheAccount() throws Exception {
        Account account = portal.signIn("newcomer", "test1234");
        assertEquals("newcomer@daum.net", account.getEmail());

        TestObserver<Void> folders = Completable.create(new SettingsCommand(account, SettingsCommand.TYPE_FOLDER_LIST)).test();
        PortalAccountRule.waitFor(folders::isTerminated);
        folders.assertComplete();
        Context context = RuntimeEnvironment.getApplication();
        SFolder inbox = MailDao.DEFAULT_INSTANCE.getFolderByType(context, account.getId(), InboxFolder.class);
        assertNotNull("the new mailbox's inbox", inbox);
    }
}
