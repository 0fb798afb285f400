package net.daum.android.mail.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import app.write.callbacks.WriteViewModel;
import mail.sync4.MailHelper;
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
 * Job 19: reply-all from the read screen's toolbar opens the write screen with the original's sender in To, its
 * other recipients in Cc and the subject prefixed; sent, it reaches the server (the account's own address is among
 * the Cc, so the reply arrives in its inbox) with the original quoted below the text typed.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyAllTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    /** True once the app's send work has been enqueued and has all finished. */
    private static boolean sendFinished() {
        try {
            java.util.List<androidx.work.WorkInfo> sends = androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication())
                    .getWorkInfosByTag("net.daum.android.mail.background.work.SendMailWorker").get();
            return !sends.isEmpty() && sends.stream().allMatch(w -> w.getState().isFinished());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void replyAllCarriesTheOriginalsRecipients() throws Exception {
        SFolder inbox = portal.syncInbox();
        SMessage original = portal.message(inbox, "Meeting notes");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
        MailHelper.messageBundle(inbox, original, portal.folderMessages(inbox), false, bundle -> {
            intent.putExtras(bundle);
            return kotlin.Unit.INSTANCE;
        });
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        // reply-all is among the toolbar's further items, behind its "more" button
        View[] more = {null};
        PortalAccountRule.waitFor(() -> (more[0] = read.findViewById(R.id.toolbar_addition_black)) != null);
        assertNotNull(PortalAccountRule.tree(read.getWindow().getDecorView()), more[0]);
        more[0].performClick();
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
        PortalAccountRule.waitFor(() -> sendFinished());
        SMessage[] reply = {null};
        PortalAccountRule.waitFor(() -> {
            for (SMessage m : portal.folderMessages(portal.syncInbox())) if (subject.equals(m.getSubject())) reply[0] = m;
            return reply[0] != null;
        });
        assertNotNull(reply[0]);
        assertTrue(reply[0].getTo(), reply[0].getTo().contains("friend@daum.net"));
        assertTrue(reply[0].getCc(), reply[0].getCc().contains("contact@example.org"));
        // the body typed, then the original quoted
        SMessage full = app.command.MessageCommands.INSTANCE.downloadMessageOrNull(RuntimeEnvironment.getApplication(), reply[0]);
        String body = app.ui.MessageUtils.INSTANCE.loadMessageBody(full);
        assertTrue(body, body.contains("Agreed.") && body.indexOf("Agreed.") < body.indexOf("Notes from Monday are attached."));
    }
}
