/*
 * Checks that backing out of a filled-in write screen and choosing save stores the draft on the
 * IMAP server without delivering it. After the back press the test clicks the dialog's save button
 * and then polls the server through atServer, which flattens every mailbox of the account's user
 * into folder:subject strings. Matching only on the subject suffix keeps the test independent of
 * the folder name used for drafts. Finally it checks that the server has no user for the
 * recipient.
 */
package net.daum.android.mail.write;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import java.util.ArrayList;
import java.util.List;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.R;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Draft saving: leaving the write screen with a recipient asks to save; saved, the draft reaches the IMAP server. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {
    private final MailServerAccount mail = new MailServerAccount();

    @After
    public void stopServer() {
        mail.stop();
    }

    /** "folder:subject" of every mail in the user's mailboxes at the server. */
    private List<String> atServer() {
        List<String> out = new ArrayList<>();
        try {
            // The IMAP "*" pattern matches mailboxes at any depth, so the draft is found whichever
            // folder it was saved to.
            for (MailFolder folder : mail.server.getManagers().getImapHostManager().listMailboxes(mail.user, "*")) {
                for (StoredMessage m : folder.getMessages()) out.add(folder.getName() + ":" + m.getMimeMessage().getSubject());
            }
        } catch (Exception e) {
            // Rethrown unchecked so that callers, including the polling lambdas below, need not
            // handle the mail store's checked exceptions.
            throw new RuntimeException(e);
        }
        return out;
    }

    @Test
    public void leavingWithARecipientSavesTheDraftAtTheServer() throws Exception {
        AllSyncWorkerTest.imapAccountWithFolders(mail);
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WriteActivity.class).putExtra("mode", 1)).setup().get();
        write.getToCcBccView().getToEdit().setText("bob@localhost");
        write.getToCcBccView().getToEdit().onEditorAction(EditorInfo.IME_ACTION_DONE);
        write.getSubjectEdit().setText("Half written");
        write.getContentEdit().setText("To be continued");

        write.getOnBackPressedDispatcher().onBackPressed();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // "save" is the right one of the dialog's two buttons
        dialog.findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();

        AllSyncWorkerTest.idleUntil(() -> atServer().stream().anyMatch(s -> s.endsWith(":Half written")));
        // On failure the message is the full server listing, which shows where the draft went, if
        // anywhere.
        assertTrue(atServer().toString(), atServer().stream().anyMatch(s -> s.endsWith(":Half written")));
        // saved, not sent: nothing was delivered to the recipient
        assertNull(mail.server.getUserManager().getUserByEmail("bob@localhost"));
    }
}
