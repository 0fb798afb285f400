/*
 * Drives a sent mail's rewrite action end to end under Robolectric. The portal account's inbox and
 * sent folder are synced, and the sent mail is opened in the read screen. The toolbar's overflow
 * button opens a popup, and its rewrite entry is tapped. The write screen started from that tap is
 * then checked for the mail's subject, its To recipient and its body text. The read screen must
 * show the body before the menu is used, and the main looper is idled after each tap so the popup
 * and the activity start are processed.
 */
package net.daum.android.mail.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import app.dao.MailDao;
import app.mail.display.FeatureFlags;
import app.write.callbacks.WriteViewModel;
import java.util.List;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder;
import net.daum.android.mail.read.base.ReadActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rewrite: a sent mail's "rewrite" opens the write screen with its recipients, subject and text again. */
@RunWith(RobolectricTestRunner.class)
public class RewriteTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void rewriteRefillsTheSentMail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // syncInbox runs before the folder lookup below, which reads the sent folder from the
        // app's database by account id and folder class.
        portal.syncInbox();
        SFolder sent = MailDao.DEFAULT_INSTANCE.getFolderByType(context, portal.account.getId(), DaumSentFolder.class);
        // Syncs the sent folder's messages into the database, so that the lookups below can find
        // the mail by its subject.
        FeatureFlags.createSyncManager(context, portal.account, null).syncMessages(0, 20, sent);
        List<SMessage> messages = portal.folderMessages(sent);
        SMessage original = portal.message(sent, "Re: Meeting notes");
        // A helper from another test class builds the read screen for the mail within its folder's
        // message list.
        ReadActivity read = app.download.AttachmentDownloadTest.openRead(sent, original, messages);
        // the mail is read first (its full copy, with all recipients, is then in the database)
        PortalAccountRule.waitFor(() -> PortalAccountRule.bodyShown(read.getWindow().getDecorView(), "Thanks, got it."));
        // A one-element array lets the waitFor lambda store the view it finds, since a lambda can
        // only capture effectively final locals.
        View[] more = {null};
        PortalAccountRule.waitFor(() -> (more[0] = read.findViewById(R.id.toolbar_addition_black)) != null);
        // The dump of the view tree is the assertion message, so a failure shows what the screen
        // held instead of just null.
        assertNotNull(PortalAccountRule.tree(read.getWindow().getDecorView()), more[0]);
        more[0].performClick();
        // Idling the main looper runs the work posted by the click, so the popup window exists
        // before it is looked up on the next line.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.toolbar_rewrite).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Under Robolectric the rewrite tap only records the intent it starts, and the write
        // screen below is built from that same intent.
        Intent started = shadowOf(read).getNextStartedActivity();
        assertEquals(WriteActivity.class.getName(), started.getComponent().getClassName());

        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, started).setup().get();
        assertEquals("Re: Meeting notes", write.getSubjectEdit().getText().toString());
        // The To text comes from the view model's companion, which is shared static state, not
        // from a view; the whole text is the failure message.
        assertTrue(WriteViewModel.Companion.getToText(), WriteViewModel.Companion.getToText().contains("friend@daum.net"));
        // The body fills in later than the subject, so the test waits for it before asserting.
        PortalAccountRule.waitFor(() -> write.getContentEdit().getText().toString().contains("Thanks, got it."));
        assertTrue(write.getContentEdit().getText().toString(), write.getContentEdit().getText().toString().contains("Thanks, got it."));
    }
}
