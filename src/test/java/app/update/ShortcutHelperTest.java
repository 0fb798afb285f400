/*
 * Checks that updateDynamicShortcuts publishes, for a saved IMAP account, a write shortcut and a
 * per-account shortcut, each with a daummail-scheme link. It then adds a POP account and fetches
 * its folder list. After the default send account changes, it waits for the POP account's shortcut
 * and checks that its link carries that account's inbox folder id. The local mail server in
 * MailServerAccount is stopped in finally, so a failing assertion does not leave it running.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import app.account.command.SettingsCommand;
import app.dao.MailDao;
import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;
import java.util.ArrayList;
import java.util.List;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** App shortcuts: with an account, write and open-inbox shortcuts are published as daummail:// links. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutHelperTest {

    @Test
    public void publishesWriteAndInboxShortcuts() throws Exception {
        MailServerAccount mail = new MailServerAccount();
        try {
            Account account = mail.saveAccount(Account.TYPE_IMAP);
            Context app = RuntimeEnvironment.getApplication();
            ShortcutManager manager = app.getSystemService(ShortcutManager.class);
            ShortcutHelperKt.updateDynamicShortcuts(app);
            // Publishing happens off the calling thread. The loop polls up to 50 times at 100 ms
            // (about 5 seconds), draining the main looper each time, and stops once two shortcuts
            // exist. If they never appear, the asserts below report the ids that were seen.
            for (int i = 0; i < 50 && manager.getDynamicShortcuts().size() < 2; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            List<String> ids = new ArrayList<>();
            for (ShortcutInfo info : manager.getDynamicShortcuts()) {
                ids.add(info.getId());
                assertEquals("daummail", info.getIntent().getData().getScheme());
            }
            // The id list is the failure message, so a missing id shows which shortcuts were
            // published instead.
            assertTrue(ids.toString(), ids.contains("id_write"));
            assertTrue(ids.toString(), ids.contains("id_account_" + account.getId()));

            // a second account, the first one chosen to send from: its shortcut opens its own inbox
            Account pop = mail.saveAccount(Account.TYPE_POP);
            // The folder list is fetched first so the POP account has a stored inbox; its id is
            // what the shortcut link is expected to carry.
            TestObserver<Void> folders = Completable.create(
                    new SettingsCommand(pop, SettingsCommand.TYPE_FOLDER_LIST)).test();
            AllSyncWorkerTest.idleUntil(folders::isTerminated);
            long popInbox = MailDao.DEFAULT_INSTANCE.getFolderByType(app, pop.getId(), InboxFolder.class).getId();
            // No direct call to updateDynamicShortcuts follows, so the poll below relies on the
            // shortcuts being republished after this setting changes.
            EnvManager.getInstance().setDefaultSendAccountId(account.getId());
            // A one-element array lets the lambda record the match, since a lambda may only
            // capture effectively final locals.
            ShortcutInfo[] popShortcut = {null};
            AllSyncWorkerTest.idleUntil(() -> {
                for (ShortcutInfo info : manager.getDynamicShortcuts()) {
                    if (info.getId().equals("id_account_" + pop.getId())) popShortcut[0] = info;
                }
                return popShortcut[0] != null;
            });
            assertEquals(String.valueOf(popInbox), popShortcut[0].getIntent().getData().getQueryParameter("folderId"));
        } finally {
            mail.stop();
        }
    }
}
