package net.daum.android.mail.background.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.account.command.SettingsCommand;
import app.dao.MailDao;
import app.dao.MessageDao;
import app.media.MailBackgroundWork;
import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;
import java.util.List;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sync of an IMAP account: its folder list, then the one-time all-sync worker fetches the inbox. */
@RunWith(RobolectricTestRunner.class)
public class AllSyncWorkerTest {
    private final MailServerAccount mail = new MailServerAccount();

    @After
    public void stopServer() {
        mail.stop();
    }

    /**
     * Runs the main looper until the condition holds (background work posts results to it); its clock goes with the
     * real one, so that delayed work (WorkManager's) comes due.
     */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Saves the IMAP account and syncs its folder list the way the account screens verify it. */
    public static Account imapAccountWithFolders(MailServerAccount mail) throws InterruptedException {
        Account account = mail.saveAccount(Account.TYPE_IMAP);
        TestObserver<Void> folders = Completable.create(
                new SettingsCommand(account, SettingsCommand.TYPE_FOLDER_LIST)).test();
        idleUntil(() -> folders.isTerminated());
        folders.assertComplete();
        return account;
    }

    /** Whether the unique work of that name has run to an end. */
    public static boolean finished(WorkManager wm, String uniqueName) {
        try {
            List<WorkInfo> infos = wm.getWorkInfosForUniqueWork(uniqueName).get();
            return !infos.isEmpty() && infos.get(0).getState().isFinished();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void oneTimeSyncFetchesTheInbox() throws Exception {
        mail.deliver("From: Ann <ann@localhost>\r\nTo: tester@localhost\r\nSubject: Hello sync\r\n\r\nbody\r\n");
        Context context = RuntimeEnvironment.getApplication();
        WorkManager wm = WorkManager.getInstance(context);
        // an all-sync asks for a retry while the start's lazy-init work is pending
        idleUntil(() -> finished(wm, "onetime_lazy_init"));
        Account account = imapAccountWithFolders(mail);
        MailBackgroundWork.enqueueAllSync(account, false);
        String tag = MailBackgroundWork.createOneTimeSyncTag(account);
        idleUntil(() -> finished(wm, tag));
        assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfosForUniqueWork(tag).get().get(0).getState());

        SFolder inbox = MailDao.folderDao.getFolderByType(context, account.getId(), InboxFolder.class);
        assertNotNull(inbox);
        List<SMessage> messages = MessageDao.getInstance().getFolderMessages(context, account.getId(), inbox.getId(), 0, 20);
        assertEquals(1, messages.size());
        assertEquals("Hello sync", messages.get(0).getSubject());

        // 20 mails, synced; then another client deletes "Mail 5" and two more come: the next sync (a page of the
        // newest 20) drops only the deleted one and keeps the stored mail older than its page
        java.util.function.IntConsumer deliver = i -> mail.deliver(
                "From: Ann <ann@localhost>\r\nTo: tester@localhost\r\nSubject: Mail " + i + "\r\n\r\nbody\r\n");
        for (int i = 2; i <= 20; i++) deliver.accept(i);
        MailBackgroundWork.enqueueAllSync(account, false).getResult().get();
        idleUntil(() -> finished(wm, tag));
        assertEquals(20, MessageDao.getInstance().getFolderMessages(context, account.getId(), inbox.getId(), 0, 100).size());
        com.icegreen.greenmail.store.MailFolder box = mail.server.getManagers().getImapHostManager().getInbox(mail.user);
        for (com.icegreen.greenmail.store.StoredMessage m : box.getMessages()) {
            if ("Mail 5".equals(m.getMimeMessage().getSubject())) {
                box.setFlags(new jakarta.mail.Flags(jakarta.mail.Flags.Flag.DELETED), true, m.getUid(), null, false);
            }
        }
        box.expunge();
        deliver.accept(21);
        deliver.accept(22);
        MailBackgroundWork.enqueueAllSync(account, false).getResult().get();
        idleUntil(() -> finished(wm, tag));
        List<String> subjects = new java.util.ArrayList<>();
        for (SMessage m : MessageDao.getInstance().getFolderMessages(context, account.getId(), inbox.getId(), 0, 100)) {
            subjects.add(m.getSubject());
        }
        assertEquals(subjects.toString(), 21, subjects.size());
        assertTrue(subjects.contains("Hello sync") && subjects.contains("Mail 22") && !subjects.contains("Mail 5"));
    }
}
