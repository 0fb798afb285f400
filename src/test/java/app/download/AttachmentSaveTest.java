package app.download;

import static app.download.ImapAttachmentTest.PNG;
import static app.download.AttachmentDownloadTest.openRead;
import static app.download.AttachmentDownloadTest.shownText;
import static app.download.ImapAttachmentTest.inboxWith;
import static app.download.ImapAttachmentTest.inboxWithImageMail;
import static app.download.ImapAttachmentTest.mails;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.attachment.Attachment;
import app.command.MessageCommands;
import app.dao.MessageDao;
import app.holder.AttachmentAdapter;
import app.holder.AttachmentViewHolder;
import download.PostingDownloadListener;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.read.base.ReadActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Save and share: the save button of an IMAP mail's attachment on its read screen runs the app's download task
 * (the mobile-data question, then DownloadWorker), which puts the server's bytes in the device's downloads; the saved
 * message's share action offers that file to other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentSaveTest {

    private static WorkInfo.State downloadState(Context app, Attachment attachment) {
        try {
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork("onetime_download_attachment_id_"
                    + attachment.getKey().hashCode()).get().get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void saveRunsAsDownloadWorkAndShares() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MailServerAccount mail = new MailServerAccount();
        try {
            Account account = mail.saveAccount(Account.TYPE_IMAP);
            SFolder inbox = inboxWithImageMail(mail, account);
            List<SMessage> mails = mails(account, inbox);
            ReadActivity read = openRead(inbox, mails.get(0), mails); // fetches the mail's body and attachment list
            View[] title = new View[1];
            assertTrue(PortalAccountRule.waitFor(() -> (title[0] = shownText(read.getWindow().getDecorView(), "dot.png")) != null));
            Attachment png = MessageDao.instance.getNonInlineAttachments(app, mails.get(0)).get(0);
            ((View) title[0].getParent()).findViewById(R.id.read_attachment_download_phone_layer).performClick(); // save

            // the host's network is mobile data: the app asks first, and the user goes on
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.dialog_button_ok));
            // once saved, a message offers to share the file: a chooser over ACTION_SEND with the copy in the downloads
            String share = app.getString(R.string.read_attachment_download_share);
            assertTrue(PortalAccountRule.waitFor(() -> clickText(read.getWindow().getDecorView(), share)));
            // the worker shows that message before it returns
            assertTrue(PortalAccountRule.waitFor(() -> WorkInfo.State.SUCCEEDED == downloadState(app, png)));
            assertArrayEquals(Base64.decode(PNG, 0), Files.readAllBytes(new File(png.getAttachDir(app)).toPath()));
            Intent chooser = org.robolectric.Shadows.shadowOf((android.app.Application) app).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            try (InputStream in = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class))) {
                assertArrayEquals(Base64.decode(PNG, 0), in.readAllBytes());
            }

            // of two attachments, one is opened and, before its download ends, the other saved (which waits for
            // the mobile-data answer): the first still opens, and the second is not taken for downloaded
            SMessage pictures = twoImageMail(mail, account);
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            AttachmentAdapter adapter = new AttachmentAdapter(activity, account, pictures);
            while (org.robolectric.Shadows.shadowOf((android.app.Application) app).getNextStartedActivity() != null) ;
            choose(adapter, activity, 0, R.id.attach_chooser_click_open);
            choose(adapter, activity, 1, R.id.attach_chooser_click_save);
            assertTrue(PortalAccountRule.waitFor(() -> org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity() != null));
            assertTrue(adapter.getItems().get(0).downloaded);
            assertFalse(adapter.getItems().get(1).downloaded);

            // a listener of its own handed to a save (as the grid's "download all" does) sees its attachment downloaded
            Attachment two = MessageDao.instance.getNonInlineAttachments(app, pictures).get(1);
            AttachmentDownloader.sharedInstance().downloadAttachmentWithProgress(activity, two,
                    new PostingDownloadListener(two, null), false);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.dialog_button_ok));
            assertTrue(PortalAccountRule.waitFor(() -> two.downloaded));
        } finally {
            mail.stop();
        }
    }

    /** Delivers a mail with two attached images; the mail downloaded (its attachment list stored). */
    private static SMessage twoImageMail(MailServerAccount mail, Account account) throws InterruptedException {
        String part = "Content-Type: image/png; name=%1$s\r\nContent-Disposition: attachment; filename=%1$s\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n" + PNG + "\r\n";
        SFolder inbox = inboxWith(mail, account, "From: friend@localhost\r\nTo: " + MailServerAccount.EMAIL
                + "\r\nSubject: Pictures\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=b1\r\n\r\n"
                + "--b1\r\nContent-Type: text/plain\r\n\r\nTwo dots.\r\n"
                + "--b1\r\n" + String.format(part, "one.png") + "--b1\r\n" + String.format(part, "two.png") + "--b1--\r\n");
        SMessage[] full = {null};
        Thread reading = new Thread(() -> full[0] = MessageCommands.downloadMessageOrNull(
                RuntimeEnvironment.getApplication(),
                mails(account, inbox).stream().filter(m -> m.getSubject().equals("Pictures")).findFirst().get()));
        reading.start();
        reading.join();
        return full[0];
    }

    /** Taps the adapter's row at position, then the chooser's button. */
    private static void choose(AttachmentAdapter adapter, FragmentActivity activity, int position, int button) {
        AttachmentViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, position);
        holder.itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
