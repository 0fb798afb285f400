/*
 * On a portal account from PortalAccountRule, this test queues a folder move and a mark-read
 * locally, then runs a single history sync and reads the server's lists through CinnamonAPI. Both
 * commands run before that sync, so one syncHistory call has to deliver both of them, the move
 * first and the read after it.
 */
package app.command;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.dao.MailDao;
import app.mail.display.FeatureFlags;
import java.util.ArrayList;
import java.util.List;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI;
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMailCommonBody;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Portal account: moving a mail to another folder reaches the server once the history is synced, and the
 * history sync goes on to the action done after it (marking another mail read).
 */
@RunWith(RobolectricTestRunner.class)
public class PortalMessageCommandsTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void movedMailLandsInTheServerFolder() {
        Context context = RuntimeEnvironment.getApplication();
        SFolder inbox = portal.syncInbox();
        SFolder projects = null;
        // projects stays null if the synced folder list has no Projects folder.
        for (SFolder f : MailDao.DEFAULT_INSTANCE.getFolders(context, portal.account)) if ("Projects".equals(f.getName())) projects = f;
        List<net.daum.android.mail.legacy.model.SMessage> moved = new ArrayList<>();
        moved.add(portal.message(inbox, "Meeting notes"));
        MessageCommands.moveMessages(context, moved, projects, false, false).blockingGet();
        List<net.daum.android.mail.legacy.model.SMessage> read = new ArrayList<>();
        read.add(portal.message(inbox, "Picture inline"));
        MessageCommands.loadMessages(context, read, true, false).blockingGet();
        // This is the only explicit sync, and the server lists below are read as soon as it
        // returns.
        FeatureFlags.createSyncManager(context, portal.account, null).syncHistory();

        List<String> subjects = new ArrayList<>();
        // Reads the first 30 mails of server folder F1001 and collects their subjects; the subject
        // list is printed if the assertion fails.
        for (CinnamonMailCommonBody m : CinnamonAPI.Message.list(portal.account, "F1001", 0, 30).getMails()) subjects.add(m.getSubject());
        assertTrue(subjects.toString(), subjects.contains("Meeting notes"));
        List<String> unread = new ArrayList<>();
        // Any INBOX mail still labelled UNREAD fails the test, including Picture inline.
        for (CinnamonMailCommonBody m : CinnamonAPI.Message.list(portal.account, "INBOX", 0, 30).getMails())
            if (m.getLabelIds().contains("UNREAD")) unread.add(m.getSubject());
        assertTrue(unread.toString(), unread.isEmpty());
    }
}
