/*
 * Drives the write screen under Robolectric against a local mail server and checks that a picked
 * file is sent as an attachment. The test writes a file into the app cache and exposes it through
 * the app's FileProvider authority. It answers the screen's content-picker request with that URI,
 * sends, and waits until the server holds a message for the recipient. It then walks the received
 * MIME parts to find the file by name and compares the decoded text with the bytes written.
 */
package net.daum.android.mail.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import androidx.core.content.FileProvider;
import com.icegreen.greenmail.user.GreenMailUser;
import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Attachments: a file picked through the write screen's attach button goes out with the mail, with its bytes. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentSendTest {
    private final MailServerAccount mail = new MailServerAccount();

    @After
    public void stopServer() {
        // Running in @After means the server is stopped even when an assertion fails midway
        // through the test.
        mail.stop();
    }

    @Test
    public void pickedFileGoesOutWithTheMail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AllSyncWorkerTest.imapAccountWithFolders(mail);
        // a file another app offers to the picker
        File file = new File(app.getCacheDir(), "plan.txt");
        Files.write(file.toPath(), "Step one\nStep two\n".getBytes(StandardCharsets.UTF_8));
        // The authority must match a provider the app declares, and getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths, so the
        // cache directory has to be among them.
        Uri picked = FileProvider.getUriForFile(app, "net.daum.android.mail.fileProvider", file);

        WriteActivity write = Robolectric.buildActivity(WriteActivity.class,
                new Intent(app, WriteActivity.class).putExtra("mode", 1)).setup().get();
        write.getToCcBccView().getToEdit().setText("bob@localhost");
        // The done action commits the typed text as a recipient; without it the address would stay
        // plain input in the field.
        write.getToCcBccView().getToEdit().onEditorAction(EditorInfo.IME_ACTION_DONE);
        write.getSubjectEdit().setText("With a file");
        write.getBinding().writeAttachBtn.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The attachment is added asynchronously, so the test waits for the picker's list to reach
        // one entry, and the next line re-checks the count once the wait returns.
        AllSyncWorkerTest.idleUntil(() -> write.viewModel.getAttachmentPicker().getAttachments().size() == 1);
        assertEquals(1, write.viewModel.getAttachmentPicker().getAttachments().size());

        write.getBinding().writeSendBtn.performClick();
        // a mail with attachments on mobile data (the host's network) is confirmed first
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(net.daum.android.mail.R.id.layout_dialog_two_button)
                .findViewById(net.daum.android.mail.R.id.rightButton).performClick();
        AllSyncWorkerTest.idleUntil(() -> mail.received("bob@localhost") != null);
        MimeMessage sent = mail.received("bob@localhost");
        assertNotNull(sent);
        assertEquals("With a file", sent.getSubject());
        BodyPart attached = null;
        Multipart parts = (Multipart) sent.getContent();
        // The loop keeps the last part whose file name is plan.txt; the text body part has no file
        // name, so getFileName returns null for it and it is skipped.
        for (int i = 0; i < parts.getCount(); i++) if ("plan.txt".equals(parts.getBodyPart(i).getFileName())) attached = parts.getBodyPart(i);
        assertNotNull(attached);
        // getInputStream yields the decoded content, so the comparison holds whatever transfer
        // encoding was used to send the part.
        assertEquals("Step one\nStep two\n", new String(attached.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
