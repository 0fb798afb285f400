/*
 * Calls CinnamonAPI with the portal rule's account: it creates a folder and lists folders to find
 * it, then looks up a mail by subject. It marks that mail read and checks that the inbox's unread
 * count drops by one, moves the mail into the new folder, and fetches its raw source. Each step
 * reads its input from the previous one's result.
 */
package net.daum.android.mail.command.cinnamon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo;
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMailCommonBody;
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonModifyParam;
import net.daum.android.mail.legacy.model.Account;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own API client (CinnamonAPI) against the mail API stand-in, with a portal login's cookies. */
@RunWith(RobolectricTestRunner.class)
public class CinnamonApiClientTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    /**
     * Scans only the first page of 30 mails and returns the id of the first mail with an exactly
     * matching subject, or null. Calling equals on the argument tolerates mails with no subject.
     */
    private String mailId(String folderId, String subject) {
        for (CinnamonMailCommonBody m : CinnamonAPI.Message.list(portal.account, folderId, 0, 30).getMails()) {
            if (subject.equals(m.getSubject())) return m.getId();
        }
        return null;
    }

    /** A folder is made, a mail is marked read and moved into it, and its source comes back. */
    @Test
    public void foldersMailsAndSource() {
        Account account = portal.account;
        // The returned folder's id is the move target later.
        CinnamonFolderInfo made = CinnamonAPI.Folder.create(account, "Receipts");
        List<String> names = new ArrayList<>();
        for (CinnamonFolderInfo f : CinnamonAPI.Folder.list(account)) names.add(f.getName());
        assertTrue(names.toString(), names.contains("Receipts"));

        String id = mailId("INBOX", "Meeting notes");
        assertNotNull(id);
        // The count is read before the change, so the check is relative; it drops by one only if
        // the mail was unread, e.g. 3 becomes 2.
        int unread = CinnamonAPI.Folder.get(account, "INBOX").getMailsUnread();
        CinnamonAPI.Message.modify(account, CinnamonModifyParam.seenParam(true, new String[] {id}));
        assertEquals(unread - 1, CinnamonAPI.Folder.get(account, "INBOX").getMailsUnread());

        // The ids go as a JSON array string; an id abc is sent as ["abc"].
        CinnamonAPI.Message.move(account, made.getId(), "[\"" + id + "\"]");
        // The moved mail is found in the new folder under the same id.
        assertEquals(id, mailId(made.getId(), "Meeting notes"));
        assertTrue(CinnamonAPI.Message.raw(account, id).contains("Subject: Meeting notes"));
    }
}
