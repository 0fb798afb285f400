/*
 * Runs the app's message commands on an IMAP account that was added through the account screens
 * and backed by a GreenMail server, then reads GreenMail's stored mailboxes until each change
 * shows there. The helpers look at the server directly through GreenMail's ImapHostManager, so the
 * checks do not depend on the app's local copy. `await` polls through `idleUntil` and then
 * asserts, so a condition that never comes true fails the test instead of passing silently. All
 * steps run in one test and share the synced inbox list and the local Projects folder, and later
 * counts depend on earlier steps.
 */
package app.command;

import static net.daum.android.mail.background.work.AllSyncWorkerTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import app.cinnamon.inline.SyncHandlerParam;
import app.dao.MailDao;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import jakarta.mail.Flags;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import mail.sync.SyncHandlerHolder;
import mail.sync4.MailHelper;
import mail.widget.SwitchState;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.login.account.setting.AccountScreens;
import net.daum.android.mail.login.account.setting.LocalMailProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On IMAP: on an account added through the account screens, marking mails read and unread, starring,
 * moving to a folder, deleting and reporting spam reach the GreenMail server through the app's history sync.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCommandsTest {
    @Rule
    public LocalMailProvider provider = new LocalMailProvider();

    /**
     * INBOX is fetched with getInbox and every other name with getFolder, both for the rule's
     * user.
     */
    private MailFolder folder(String name) throws Exception {
        ImapHostManager host = provider.mail.getManagers().getImapHostManager();
        return "INBOX".equals(name) ? host.getInbox(provider.user) : host.getFolder(provider.user, name);
    }

    /**
     * Scans the folder and returns the first message whose subject matches exactly, or null when
     * none does; the move checks rely on that null to prove a mail has left a folder.
     */
    private StoredMessage onServer(String folder, String subject) throws Exception {
        for (StoredMessage m : folder(folder).getMessages()) {
            if (subject.equals(m.getMimeMessage().getSubject())) return m;
        }
        return null;
    }

    /**
     * Wraps checked exceptions so this can run inside a BooleanSupplier lambda; callers only pass
     * subjects still in INBOX, because a null from onServer would make the call throw.
     */
    private boolean flagged(String subject, Flags.Flag flag) {
        try {
            return onServer("INBOX", subject).isSet(flag);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The assert after idleUntil turns a condition that is still false when idleUntil returns into
     * a test failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        idleUntil(done);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Throws with the missing subject instead of returning null, so a mail absent from the synced
     * list fails right at the lookup.
     */
    private static SMessage bySubject(List<SMessage> messages, String subject) {
        for (SMessage m : messages) if (subject.equals(m.getSubject())) return m;
        throw new AssertionError("no mail " + subject);
    }

    @Test
    public void readStarMoveDeleteAndSpamReachTheServer() throws Exception {
        // Both mailboxes are created on the server before the account is added, so the local
        // folder list later searched for Projects can hold it.
        provider.mail.getManagers().getImapHostManager().createMailbox(provider.user, "Projects");
        provider.mail.getManagers().getImapHostManager().createMailbox(provider.user, "Spam");
        provider.deliver("Ann <ann@localtest.example>", "Mark me", "one");
        provider.deliver("Bob <bob@localtest.example>", "Star me", "two");
        provider.deliver("Cid <cid@localtest.example>", "Move me", "three");
        provider.deliver("Dee <dee@localtest.example>", "Delete me", "four");
        provider.deliver("Eve <eve@localtest.example>", "Buy now", "five");
        Context context = RuntimeEnvironment.getApplication();
        Account account = AccountScreens.add(provider, true);
        List<SMessage> inbox = AccountScreens.messages(AccountScreens.sync(account));
        // Five mails were delivered, so the first sync must list all five.
        assertEquals(5, inbox.size());

        List<SMessage> two = new ArrayList<>(List.of(bySubject(inbox, "Mark me"), bySubject(inbox, "Star me")));
        // True marks both mails read; the SEEN flag is polled because the change reaches the
        // server through history sync, not during this call.
        MessageCommands.loadMessages(context, two, true, false).blockingGet();
        await(() -> flagged("Mark me", Flags.Flag.SEEN) && flagged("Star me", Flags.Flag.SEEN));
        // False marks only Star me unread again; the check after it shows Mark me keeps SEEN, so
        // the change applies per mail.
        MessageCommands.loadMessages(context, List.of(bySubject(inbox, "Star me")), false, false).blockingGet();
        await(() -> !flagged("Star me", Flags.Flag.SEEN));
        assertTrue(flagged("Mark me", Flags.Flag.SEEN));

        // SwitchState.ON sets FLAGGED on Star me only; Mark me stays unflagged.
        MessageCommands.starMessage(context, bySubject(inbox, "Star me"), SwitchState.ON).blockingGet();
        await(() -> flagged("Star me", Flags.Flag.FLAGGED));
        assertFalse(flagged("Mark me", Flags.Flag.FLAGGED));

        SFolder projects = null;
        // projects stays null if the local list has no folder named Projects; if several match,
        // the last one wins.
        for (SFolder f : MailDao.folderDao.getFolders(context, account)) if ("Projects".equals(f.getName())) projects = f;
        // The move is checked on both sides: the mail must be in Projects and gone from INBOX.
        MessageCommands.moveMessages(context, List.of(bySubject(inbox, "Move me")), projects, false, false).blockingGet();
        await(() -> {
            try {
                return onServer("Projects", "Move me") != null && onServer("INBOX", "Move me") == null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // Two history syncs of the account asked for back to back, the second while the first runs: the sync thread
        // logs the running one, waits for it, then runs the second, and lives on for the delete below.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // Each message of what 3 carries the account's sync bundle and a callback that records the
        // request's name followed by the what of every message it receives.
        Handler sync = SyncHandlerHolder.instance.handler;
        for (String request : new String[] {"first", "second"}) {
            sync.obtainMessage(3, new SyncHandlerParam(MailHelper.accountSyncBundle(account.getId()),
                    m -> heard.add(request + m.what))).sendToTarget();
        }
        // The wait also ends if the sync thread has died, so a crashed thread fails on the list
        // assertion instead of waiting out the whole poll.
        await(() -> heard.contains("second2") || !sync.getLooper().getThread().isAlive());
        // Each request must report 513 and then 2, and the first request's pair must come entirely
        // before the second's.
        assertEquals(List.of("first513", "first2", "second513", "second2"), heard);

        // Only INBOX is checked here: the mail must leave it, but its destination is not asserted.
        MessageCommands.moveMessagesAsync(context, List.of(bySubject(inbox, "Delete me")), false, false).blockingGet();
        await(() -> {
            try {
                return onServer("INBOX", "Delete me") == null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Spam sends the mail to the server's Spam mailbox, which was created at the start.
        MessageCommands.spam(context, List.of(bySubject(inbox, "Buy now"))).blockingGet();
        await(() -> {
            try {
                return onServer("Spam", "Buy now") != null && onServer("INBOX", "Buy now") == null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Of the five delivered mails, Move me, Delete me and Buy now have left, so Mark me and
        // Star me are the two that remain.
        assertEquals(2, folder("INBOX").getMessageCount());

        // In thread view a mail is moved onto its reply already in Projects: the reply stays and is not counted again.
        provider.deliver("Ann <ann@localtest.example>", "Plan", "six");
        // A new sync is needed so that the later list holds the two new mails.
        provider.deliver("Ann <ann@localtest.example>", "Re: Plan", "seven");
        List<SMessage> later = AccountScreens.messages(AccountScreens.sync(account));
        MessageCommands.moveMessages(context, List.of(bySubject(later, "Re: Plan")), projects, false, false).blockingGet();
        // The local total after the reply has moved is the baseline for the thread move.
        int inProjects = MailDao.folderDao.getFolder(context, projects.getId()).getTotalCount();
        // The fourth argument is true here, unlike the earlier moves; moving Plan onto the reply
        // already in Projects may raise the total by only one.
        MessageCommands.moveMessages(context, List.of(bySubject(later, "Plan")), projects, true, false).blockingGet();
        assertEquals(inProjects + 1, MailDao.folderDao.getFolder(context, projects.getId()).getTotalCount());
    }
}
