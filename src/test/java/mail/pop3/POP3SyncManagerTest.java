package mail.pop3;

import static net.daum.android.mail.background.work.AllSyncWorkerTest.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.dao.MailDao;
import app.dao.MessageDao;
import app.media.MailBackgroundWork;
import java.util.ArrayList;
import java.util.List;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.login.account.setting.AccountScreens;
import net.daum.android.mail.login.account.setting.LocalMailProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 15 on POP3: an account added through the account screens; the sync that the app enqueues fetches the
 * server's mails into the inbox, and the next sync adds a mail that arrived since.
 */
@RunWith(RobolectricTestRunner.class)
public class POP3SyncManagerTest {
    @Rule
    public LocalMailProvider provider = new LocalMailProvider();

    private static boolean finished(WorkManager wm, String name) {
        try {
            List<WorkInfo> infos = wm.getWorkInfosForUniqueWork(name).get();
            return !infos.isEmpty() && infos.get(0).getState().isFinished();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Enqueues the account's one-time sync as the app does and waits for it; the inbox's subjects. */
    static List<String> syncedSubjects(Context context, Account account) throws Exception {
        WorkManager wm = WorkManager.getInstance(context);
        idleUntil(() -> finished(wm, "onetime_lazy_init"));
        MailBackgroundWork.enqueueAllSync(account, false);
        String tag = MailBackgroundWork.createOneTimeSyncTag(account);
        idleUntil(() -> finished(wm, tag));
        assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfosForUniqueWork(tag).get().get(0).getState());
        SFolder inbox = MailDao.folderDao.getFolderByType(context, account.getId(), InboxFolder.class);
        List<String> subjects = new ArrayList<>();
        for (SMessage m : MessageDao.getInstance().getFolderMessages(context, account.getId(), inbox.getId(), 0, 20)) {
            subjects.add(m.getSubject());
        }
        java.util.Collections.sort(subjects);
        return subjects;
    }

    @Test
    public void syncFetchesTheServersMails() throws Exception {
        provider.deliver("Ann <ann@localtest.example>", "Hello pop", "first");
        provider.deliver("Bob <bob@localtest.example>", "Lunch", "second");
        Context context = RuntimeEnvironment.getApplication();
        Account account = AccountScreens.add(provider, false);
        assertEquals(Account.TYPE_POP, account.getIncomingType());
        assertEquals(List.of("Hello pop", "Lunch"), syncedSubjects(context, account));

        provider.deliver("Ann <ann@localtest.example>", "Again", "third");
        assertEquals(List.of("Again", "Hello pop", "Lunch"), syncedSubjects(context, account));
    }
}
