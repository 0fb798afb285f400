package net.daum.android.mail.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import app.write.callbacks.WriteViewModel;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.read.base.ReadActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reply-all from the read screen's toolbar opens the write screen with the original's sender in To, its
 * other recipients (not the account's own address) in Cc and the subject prefixed; sent, it reaches the server with
 * the original quoted below the text typed, seen in the account's sent mail there.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyAllTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void replyAllCarriesTheOriginalsRecipients() throws Exception {
        SFolder inbox = portal.syncInbox();
        SMessage original = portal.message(inbox, "Meeting notes");
        ReadActivity read = app.download.AttachmentDownloadTest.openRead(inbox, original, portal.folderMessages(inbox));
        // reply-all is among the toolbar's further items, behind its "more" button
        // the mail is read first (its full copy, with all recipients, is then in the database)
        PortalAccountRule.waitFor(() -> PortalAccountRule.bodyShown(read.getWindow().getDecorView(), "Notes from Monday"));
        View[] more = {null};
        PortalAccountRule.waitFor(() -> (more[0] = read.findViewById(R.id.toolbar_addition_black)) != null);
        assertNotNull(PortalAccountRule.tree(read.getWindow().getDecorView()), more[0]);
        more[0].performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.toolbar_reply_all).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(read).getNextStartedActivity();
        assertEquals(WriteActivity.class.getName(), started.getComponent().getClassName());

        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, started).setup().get();
        String subject = RuntimeEnvironment.getApplication().getString(R.string.write_subject_reply_prefix) + "Meeting notes";
        assertEquals(subject, write.getSubjectEdit().getText().toString());
        assertTrue(WriteViewModel.Companion.getToText(), WriteViewModel.Companion.getToText().contains("friend@daum.net"));
        assertTrue(WriteViewModel.Companion.getCcText(), WriteViewModel.Companion.getCcText().contains("contact@example.org"));
        write.getContentEdit().setText("Agreed.");
        write.getBinding().writeSendBtn.performClick();

        // the send (which reads the original from the database) ends before the inbox is synced again
        PortalAccountRule.waitFor(PortalAccountRule::sendFinished);
        SMessage[] reply = {null};
        // the reply in the account's sent mail at the server (the send's cancel window takes a while)
        SFolder sent = app.dao.MailDao.DEFAULT_INSTANCE.getFolderByType(RuntimeEnvironment.getApplication(),
                portal.account.getId(), net.daum.android.mail.legacy.model.folder.SentFolder.class);
        for (int i = 0; i < 3 && reply[0] == null; i++) PortalAccountRule.waitFor(() -> {
            for (SMessage m : portal.syncedMessages(sent)) if (subject.equals(m.getSubject())) reply[0] = m;
            return reply[0] != null;
        });
        assertNotNull(reply[0]);
        // its full copy: the recipients, and the body typed, then the original quoted
        SMessage full = app.command.MessageCommands.INSTANCE.downloadMessageOrNull(RuntimeEnvironment.getApplication(), reply[0]);
        assertTrue(full.getTo(), full.getTo().contains("friend@daum.net"));
        assertTrue(full.getCc(), full.getCc().contains("contact@example.org"));
        String body = app.ui.MessageUtils.INSTANCE.loadMessageBody(full);
        assertTrue(body, body.contains("Agreed.") && body.indexOf("Agreed.") < body.indexOf("Notes from Monday are attached."));
    }
}
