package net.daum.android.mail.login.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import account.AccountManager2;
import app.dao.AccountDao;
import app.dao.MailDao;
import java.util.List;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A POP3 account by manual settings. The incoming server is typed (127.0.0.1, GreenMail's POP3 port, no
 * encryption); a wrong password fails the check and the screen says so, the right one goes on to the outgoing server, whose check
 * saves the account and syncs its folders. Then an IMAP account of a domain that the provider list does not know: its
 * outgoing password is empty until typed there.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManualSettingIncomingActivityTest {
    @Rule
    public LocalMailProvider provider = new LocalMailProvider();

    @Test
    public void addsPop3AccountByTypedServers() throws Exception {
        AccountManualSettingIncomingActivity incoming =
                AccountScreens.incoming(AccountScreens.chooser(LocalMailProvider.EMAIL, LocalMailProvider.PASSWORD), false);
        AccountScreens.typeIncoming(incoming, "127.0.0.1", provider.mail.getPop3().getPort(), "wrong");
        Dialog[] shown = {null};
        String fail = incoming.getString(net.daum.android.mail.R.string.fail);
        AllSyncWorkerTest.idleUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && PortalAccountRule.texts(shown[0].getWindow().getDecorView()).contains(fail));
        assertTrue("no failure dialog", PortalAccountRule.texts(shown[0].getWindow().getDecorView()).contains(fail));
        assertNull(shadowOf(incoming).getNextStartedActivity());
        shown[0].dismiss();

        AccountScreens.typeIncoming(incoming, "127.0.0.1", provider.mail.getPop3().getPort(), LocalMailProvider.PASSWORD);
        AccountScreens.typeOutgoing(LocalMailProvider.nextStarted(incoming), "127.0.0.1", provider.mail.getSmtp().getPort());

        List<Account> saved = AccountDao.INSTANCE.getAll(RuntimeEnvironment.getApplication());
        assertEquals(1, saved.size());
        Account account = saved.get(0);
        assertEquals(LocalMailProvider.EMAIL, account.getEmail());
        assertEquals(Account.TYPE_POP, account.getIncomingType());
        assertEquals("127.0.0.1", account.getIncomingHost());
        assertEquals(provider.mail.getPop3().getPort(), account.getIncomingPort());
        assertEquals(provider.mail.getSmtp().getPort(), account.getSmtpPort());
        assertEquals(LocalMailProvider.PASSWORD, account.getIncomingPassword());
        assertTrue(MailDao.folderDao.getFolderByType(RuntimeEnvironment.getApplication(), account.getId(), InboxFolder.class) != null);

        String ann = "ann@manual.example";
        provider.mail.setUser(ann, ann, "ann-secret");
        incoming = AccountScreens.incoming(AccountScreens.chooser(ann, "ann-secret"), true);
        AccountScreens.typeIncoming(incoming, "127.0.0.1", provider.mail.getImap().getPort(), "ann-secret");
        Intent outgoing = LocalMailProvider.nextStarted(incoming);
        // the outgoing server the screen derives from the unknown domain is shown in its field
        assertEquals("smtp.manual.example", Robolectric.buildActivity(AccountManualSettingOutgoingActivity.class, outgoing)
                .setup().get().getServerAddressEditText().getText().toString());
        AccountScreens.typeOutgoing(outgoing, "127.0.0.1", provider.mail.getSmtp().getPort(), "ann-secret");
        Account imap = AccountManager2.Companion.getInstance().getAccountsByEmail(ann).get(0);
        assertEquals(Account.TYPE_IMAP, imap.getIncomingType());
        assertEquals("ann-secret", imap.getSmtpPassword());
    }
}
