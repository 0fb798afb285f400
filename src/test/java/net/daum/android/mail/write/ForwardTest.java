/*
 * Holds two forwarding tests. The first uses the portal account rule: it syncs the inbox, opens a
 * known message in the read screen, waits for its body, clicks the forward item, and builds the
 * write screen from the intent the read screen started. It then checks the prefixed subject and
 * the carried file, sends to the account itself, and syncs the inbox until the forward arrives
 * with two attachments and the quoted text. The second test delivers two messages to a local IMAP
 * server, syncs them, opens the write screen with both ids, and checks only that the screen stays
 * open.
 */
package net.daum.android.mail.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import java.util.List;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.login.account.setting.AccountScreens;
import net.daum.android.mail.read.base.ReadActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Forward: the read toolbar's forward opens the write screen with the subject prefixed and the original's attachments, which go out with the mail. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    /**
     * The rule provides the portal account and the sync and lookup helpers used below, set up
     * afresh for each test.
     */
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void forwardCarriesTheAttachments() throws Exception {
        SFolder inbox = portal.syncInbox();
        SMessage original = portal.message(inbox, "Meeting notes");
        ReadActivity read = app.download.AttachmentDownloadTest.openRead(inbox, original, portal.folderMessages(inbox));
        // the mail is read first (its full copy, with all recipients, is then in the database)
        PortalAccountRule.waitFor(() -> PortalAccountRule.bodyShown(read.getWindow().getDecorView(), "Notes from Monday"));
        // A one-element array lets the polling lambda store the view it found, since a lambda may
        // only capture effectively final locals.
        View[] forward = {null};
        PortalAccountRule.waitFor(() -> (forward[0] = read.findViewById(R.id.toolbar_transmit_black)) != null);
        // On failure the message is the printed view tree, showing what the window held instead of
        // the forward item.
        assertNotNull(PortalAccountRule.tree(read.getWindow().getDecorView()), forward[0]);
        forward[0].performClick();
        // Robolectric records the started activity instead of launching it, so the write screen is
        // built by hand from this intent.
        Intent started = shadowOf(read).getNextStartedActivity();

        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, started).setup().get();
        // The expected subject is the forward-prefix string resource followed by the original
        // subject, so it follows whatever text that resource holds.
        String subject = RuntimeEnvironment.getApplication().getString(R.string.write_subject_transmit_prefix) + "Meeting notes";
        assertEquals(subject, write.getSubjectEdit().getText().toString());
        // The original's attachments appear in the picker after setup has returned, so the test
        // waits for the list to become non-empty.
        PortalAccountRule.waitFor(() -> !write.viewModel.getAttachmentPicker().getAttachments().isEmpty());
        assertTrue(write.viewModel.getAttachmentPicker().getAttachments().toString(),
                write.viewModel.getAttachmentPicker().getAttachments().toString().contains("notes.txt"));
        // Sending to the account's own address lets the test find the forward by syncing that same
        // account's inbox.
        write.getToCcBccView().getToEdit().setText(portal.account.getEmail());
        write.getBinding().writeSendBtn.performClick();
        // a mail with attachments on mobile data (the host's network) is confirmed first
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The confirmation is answered only if a two-button dialog is showing, because whether it
        // appears depends on the host's network.
        if (confirm != null && confirm.isShowing() && confirm.findViewById(R.id.layout_dialog_two_button) != null) {
            confirm.findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();
        }

        // the send (which reads the original from the database) ends before the inbox is synced again
        PortalAccountRule.waitFor(PortalAccountRule::sendFinished);
        SMessage[] arrived = {null};
        // (the send's cancel window and the syncs take a while on a busy machine)
        for (int i = 0; i < 3 && arrived[0] == null; i++) PortalAccountRule.waitFor(() -> {
            for (SMessage m : portal.folderMessages(portal.syncInbox())) if (subject.equals(m.getSubject())) arrived[0] = m;
            return arrived[0] != null;
        });
        assertNotNull(arrived[0]);
        // Exactly two attachments are expected on the received copy, not merely the notes.txt seen
        // in the picker.
        assertEquals(2, arrived[0].getAttachmentCount());
        // the original's text quoted below
        SMessage full = app.command.MessageCommands.INSTANCE.downloadMessageOrNull(RuntimeEnvironment.getApplication(), arrived[0]);
        String body = app.ui.MessageUtils.INSTANCE.loadMessageBody(full);
        assertTrue(body, body.contains("Notes from Monday are attached."));
    }

    @Test
    public void forwardingTwoImapMailsOpensTheWriteScreen() throws Exception {
        MailServerAccount mail = new MailServerAccount();
        try {
            for (String subject : new String[] {"First", "Second"}) {
                mail.deliver("From: ann@localhost\r\nTo: " + MailServerAccount.EMAIL + "\r\nSubject: " + subject + "\r\n\r\nbody\r\n");
            }
            Account account = AllSyncWorkerTest.imapAccountWithFolders(mail);
            // At least two messages must be stored, or get(1) below throws
            // IndexOutOfBoundsException.
            List<SMessage> stored = AccountScreens.messages(AccountScreens.sync(account));
            // the list toolbar's forward of two checked mails
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteActivity.class).putExtra("mode", 3)
                    .putExtra("messageIds", new long[] {stored.get(0).getId(), stored.get(1).getId()});
            WriteActivity write = Robolectric.buildActivity(WriteActivity.class, intent).setup().get();
            // isFinishing turns true if the screen called finish while being set up with the two
            // ids.
            assertFalse(write.isFinishing());
        } finally {
            // The server is created locally instead of as a field, so this finally block is what
            // stops it, even after a failed assertion.
            mail.stop();
        }
    }
}
