package app.folder.sync;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.dao.MailDao;
import app.dao.MessageDao;
import app.mail.display.FeatureFlags;
import java.util.ArrayList;
import java.util.List;
import mail.sync3.AbstractSyncManager;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15 (portal account): the sync manager brings the server's folders and mails into the app's database. */
@RunWith(RobolectricTestRunner.class)
public class CinnamonSyncManagerTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void syncStoresServerFoldersAndMails() {
        Context context = RuntimeEnvironment.getApplication();
        Account account = portal.account;
        AbstractSyncManager sync = FeatureFlags.createSyncManager(context, account, null);
        sync.onAccountChanged(account);
        sync.reset();

        List<String> folders = new ArrayList<>();
        for (SFolder f : MailDao.DEFAULT_INSTANCE.getFolders(context, account)) folders.add(f.getName());
        assertTrue(folders.toString(), folders.contains("Projects"));
        SFolder inbox = MailDao.DEFAULT_INSTANCE.getFolderByType(context, account.getId(), InboxFolder.class);
        List<String> subjects = new ArrayList<>();
        for (SMessage m : MessageDao.instance.getFolderMessages(context, account.getId(), inbox.getId(), 0, 50)) {
            subjects.add(m.getSubject());
        }
        assertTrue(subjects.toString(), subjects.contains("Welcome to your mailbox"));
    }
}
