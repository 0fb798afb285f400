package net.daum.android.mail.background.work;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.dao.MailDao;
import app.widget.MailListWidget;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.solmail.appwidget.MailListWidgetProviderWhite;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Background workers: a mail list widget's reload runs the widget sync work, which brings the inbox. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSyncWorkerTest {
    @Rule public final PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void reloadSyncsTheWidgetsFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WorkManager wm = WorkManager.getInstance(app);
        Account account = portal.account;
        // 100002: the widget's inbox
        MailListWidget.buildReloadIntent(app, MailListWidgetProviderWhite.class, 7, account.getId(), 100002L).send();
        // The work name is built from the account id; account 3, for example, gives
        // "onetime_widget_3".
        String name = "onetime_widget_" + account.getId();
        AllSyncWorkerTest.idleUntil(() -> AllSyncWorkerTest.finished(wm, name));
        // Reads the state of the first entry for that name, which idleUntil has already seen
        // finish.
        assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfosForUniqueWork(name).get().get(0).getState());

        // The inbox is looked up by type after the sync, then searched for the welcome mail by
        // subject.
        SFolder inbox = MailDao.folderDao.getFolderByType(app, account.getId(), InboxFolder.class);
        assertEquals("Welcome to your mailbox", portal.message(inbox, "Welcome to your mailbox").getSubject());
    }
}
