package net.daum.android.mail.background.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.account.command.SettingsCommand;
import app.dao.MailDao;
import app.media.MailBackgroundWork;
import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Background all-sync of a portal account: the one-time all-sync work brings the mail API's inbox. */
@RunWith(RobolectricTestRunner.class)
public class PortalAllSyncWorkerTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void oneTimeSyncFetchesThePortalInbox() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkManager wm = WorkManager.getInstance(context);
        // an all-sync asks for a retry while the start's lazy-init work is pending
        AllSyncWorkerTest.idleUntil(() -> AllSyncWorkerTest.finished(wm, "onetime_lazy_init"));
        Account account = portal.account;
        // the folder list first, as the account screens sync it; the all-sync then fills the folders
        TestObserver<Void> folders = Completable.create(
                new SettingsCommand(account, SettingsCommand.TYPE_FOLDER_LIST)).test();
        AllSyncWorkerTest.idleUntil(() -> folders.isTerminated());
        folders.assertComplete();
        SFolder inbox = MailDao.folderDao.getFolderByType(context, account.getId(), InboxFolder.class);
        assertTrue(portal.folderMessages(inbox).isEmpty());
        MailBackgroundWork.enqueueAllSync(account, false);
        String tag = MailBackgroundWork.createOneTimeSyncTag(account);
        AllSyncWorkerTest.idleUntil(() -> AllSyncWorkerTest.finished(wm, tag));
        assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfosForUniqueWork(tag).get().get(0).getState());

        assertEquals("Welcome to your mailbox", portal.message(inbox, "Welcome to your mailbox").getSubject());
    }
}
