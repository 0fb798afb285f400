/*
 * Runs the attachment flows against a local IMAP account. Each scenario delivers a raw RFC 822
 * message, syncs the inbox on a worker thread, opens the read screen, taps an attachment and then
 * builds the screen that the returned intent targets. The static helpers are shared: inboxWith
 * delivers, syncs and returns the inbox from the database, and mails reads its first page. One
 * server is reused across four mails, so later lookups pick their mail by subject. The server is
 * stopped in finally even when an assertion fails.
 */
package app.download;

import static app.download.AttachmentDownloadTest.openRead;
import static app.download.AttachmentDownloadTest.tapAttachment;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;
import app.attachment.Attachment;
import app.dao.MailDao;
import app.dao.MessageDao;
import app.mail.display.FeatureFlags;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import mail.sync3.AbstractSyncManager;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.read.base.ReadActivity;
import net.daum.android.mail.viewer.eml.EMLReaderActivity;
import net.daum.android.mail.viewer.image.ImageViewerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** On an IMAP mail (GreenMail): an attached image is downloaded with its bytes and opens in the image viewer;
 * an attached HTML mail opens in the EML viewer with its HTML. */
@RunWith(RobolectricTestRunner.class)
public class ImapAttachmentTest {
    /**
     * Base64 body of the attached image. It is pasted into every image part and decoded again to
     * compare the downloaded file byte for byte.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** Delivers a mail with an image attached and syncs the user's inbox (its list, as the list screen does). */
    static SFolder inboxWithImageMail(MailServerAccount mail, Account account) {
        // Lines are joined with CRLF and the closing --b1-- boundary ends the multipart. The
        // filename parameter is the name the test later taps on the read screen.
        return inboxWith(mail, account, "From: friend@localhost\r\nTo: " + MailServerAccount.EMAIL + "\r\nSubject: Picture\r\n"
                + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=b1\r\n\r\n"
                + "--b1\r\nContent-Type: text/plain\r\n\r\nA dot.\r\n"
                + "--b1\r\nContent-Type: image/png; name=dot.png\r\nContent-Disposition: attachment; filename=dot.png\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n" + PNG + "\r\n--b1--\r\n");
    }

    /** Delivers the mail and syncs the user's inbox (its list, as the list screen does). */
    static SFolder inboxWith(MailServerAccount mail, Account account, String rfc822) {
        Context app = RuntimeEnvironment.getApplication();
        // The mail is delivered before the sync, so it is already on the server when the inbox is
        // fetched.
        mail.deliver(rfc822);
        // synced off the test's thread, as the app's sync work does: the IMAP connection keeps the thread that used it
        // last and a later cancel interrupts that thread
        Thread syncing = new Thread(() -> {
            // A fresh sync manager is created on the worker thread and closed there, so its
            // connection does not outlive the thread that used it.
            AbstractSyncManager sync = FeatureFlags.createSyncManager(app, account, null);
            sync.onAccountChanged(account);
            sync.reset();
            sync.close();
        });
        // Starting and then joining the thread keeps the helper synchronous: when it returns, the
        // database already holds the synced mails.
        syncing.start();
        try {
            syncing.join();
        } catch (InterruptedException e) {
            // An interruption of the waiting test thread becomes a test failure instead of
            // returning a folder that was not synced.
            throw new AssertionError(e);
        }
        // The inbox is looked up only after the sync, so it is found even when this first sync
        // created it.
        return MailDao.DEFAULT_INSTANCE.getFolderByType(app, account.getId(), InboxFolder.class);
    }

    /** The folder's mails as the list screen has them. */
    static List<SMessage> mails(Account account, SFolder folder) {
        // Offset 0 and limit 10 read the first ten mails in the DAO's order. The test delivers
        // four mails in all, so every one fits on this page.
        return MessageDao.instance.getFolderMessages(RuntimeEnvironment.getApplication(), account.getId(), folder.getId(), 0, 10);
    }

    @Test
    public void imageOpensInTheImageViewer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MailServerAccount mail = new MailServerAccount();
        try {
            Account account = mail.saveAccount(Account.TYPE_IMAP);
            SFolder inbox = inboxWithImageMail(mail, account);
            List<SMessage> mails = mails(account, inbox);
            // At this point mails.get(0) is the only mail. The whole list is passed along with it.
            ReadActivity read = openRead(inbox, mails.get(0), mails);

            // tapAttachment returns an Intent, and the viewer is built from that intent below.
            Intent image = tapAttachment(read, "dot.png");
            Attachment png = MessageDao.instance.getNonInlineAttachments(app, mails.get(0)).get(0);
            // The saved file must equal the decoded base64 body exactly, which shows that the
            // transfer encoding was undone when the file was saved.
            assertArrayEquals(Base64.decode(PNG, 0), Files.readAllBytes(new File(png.getAttachDir(app)).toPath()));
            ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, image).setup().get();
            assertFalse(viewer.isFinishing());
            assertEquals("dot.png", ((TextView) viewer.findViewById(R.id.file_name)).getText().toString());
            // The mail has one image, so the pager has one page.
            assertEquals(1, viewer.pager.getAdapter().getCount());

            // an attached mail whose HTML part holds an inline image opens in the EML viewer with its HTML text
            inbox = inboxWith(mail, account, "From: friend@localhost\r\nTo: " + MailServerAccount.EMAIL
                    + "\r\nSubject: Fwd: Notes\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=b1\r\n\r\n"
                    + "--b1\r\nContent-Type: text/plain\r\n\r\nSee the attached mail.\r\n"
                    + "--b1\r\nContent-Type: message/rfc822; name=notes.eml\r\nContent-Disposition: attachment; filename=notes.eml\r\n\r\n"
                    + "From: ann@localhost\r\nSubject: Notes\r\nMIME-Version: 1.0\r\nContent-Type: multipart/alternative; boundary=b2\r\n\r\n"
                    + "--b2\r\nContent-Type: text/plain\r\n\r\nPlain notes\r\n"
                    + "--b2\r\nContent-Type: multipart/related; boundary=b3\r\n\r\n"
                    + "--b3\r\nContent-Type: text/html\r\n\r\n<p>Html notes</p><img src=\"cid:dot1\">\r\n"
                    + "--b3\r\nContent-Type: image/png\r\nContent-ID: <dot1>\r\nContent-Transfer-Encoding: base64\r\n\r\n" + PNG
                    + "\r\n--b3--\r\n--b2--\r\n--b1--\r\n");
            mails = mails(account, inbox);
            // Two mails are in the inbox now and their order is not assumed, so the forward is
            // picked by its subject.
            SMessage fwd = mails.get(0).getSubject().equals("Fwd: Notes") ? mails.get(0) : mails.get(1);
            read = openRead(inbox, fwd, mails);

            Intent eml = tapAttachment(read, "notes.eml");
            EMLReaderActivity reader = Robolectric.buildActivity(EMLReaderActivity.class, eml).setup().get();
            ShadowWebView body = shadowOf((WebView) reader.findViewById(R.id.read_content));
            // The WebView content arrives asynchronously, so the test waits for a
            // loadDataWithBaseURL call before reading its data.
            assertTrue(PortalAccountRule.waitFor(() -> body.getLastLoadDataWithBaseURL() != null));
            // The loaded data must come from the HTML alternative, not the plain one; the failure
            // message prints what was loaded.
            assertTrue(body.getLastLoadDataWithBaseURL().data, body.getLastLoadDataWithBaseURL().data.contains("Html notes"));

            // a mail with two images of one size: swiping to the other shows its size in the same label format
            String part = "Content-Type: image/png; name=%1$s\r\nContent-Disposition: attachment; filename=%1$s\r\n"
                    + "Content-Transfer-Encoding: base64\r\n\r\n" + PNG + "\r\n";
            // %1$s fills both the name and the filename parameter, so one template yields one.png
            // and two.png with identical bodies and therefore identical sizes.
            inbox = inboxWith(mail, account, "From: friend@localhost\r\nTo: " + MailServerAccount.EMAIL
                    + "\r\nSubject: Pictures\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=b1\r\n\r\n"
                    + "--b1\r\nContent-Type: text/plain\r\n\r\nTwo dots.\r\n"
                    + "--b1\r\n" + String.format(part, "one.png") + "--b1\r\n" + String.format(part, "two.png") + "--b1--\r\n");
            mails = mails(account, inbox);
            // Three mails are in the inbox now, so this one is picked by subject.
            SMessage pictures = mails.stream().filter(m -> m.getSubject().equals("Pictures")).findFirst().get();
            read = openRead(inbox, pictures, mails);
            // two.png is tapped first, and the viewer is then built from one.png's intent; the
            // pager is expected to hold both images of the mail.
            tapAttachment(read, "two.png");
            viewer = Robolectric.buildActivity(ImageViewerActivity.class, tapAttachment(read, "one.png")).setup().get();
            assertEquals(2, viewer.pager.getAdapter().getCount());
            TextView size = viewer.findViewById(R.id.file_size);
            String shown = size.getText().toString();
            // Jumps to index 1 without animation. The size label must then equal page 0's, because
            // both bodies are the same bytes.
            viewer.pager.setCurrentItem(1, false);
            assertEquals("two.png", ((TextView) viewer.findViewById(R.id.file_name)).getText().toString());
            assertEquals(shown, size.getText().toString());

            // an attachment without a name takes its extension from its type, also when the type carries a charset
            inbox = inboxWith(mail, account, "From: friend@localhost\r\nTo: " + MailServerAccount.EMAIL
                    + "\r\nSubject: Table\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=b1\r\n\r\n"
                    + "--b1\r\nContent-Type: text/plain\r\n\r\nThe table.\r\n"
                    + "--b1\r\nContent-Type: text/csv; charset=utf-8\r\nContent-Disposition: attachment\r\n\r\na,b\r\n--b1--\r\n");
            mails = mails(account, inbox);
            SMessage table = mails.stream().filter(m -> m.getSubject().equals("Table")).findFirst().get();
            // The read screen is opened before the DAO is queried for the mail's attachments; the
            // returned activity is not used.
            openRead(inbox, table, mails);
            // The expected name is the fallback base name plus csv from text/csv. The
            // charset=utf-8 parameter must not leak into the extension.
            assertEquals("NONAME.csv", MessageDao.instance.getNonInlineAttachments(app, table).get(0).getFilename());
        } finally {
            // The local mail server is stopped however the scenarios end.
            mail.stop();
        }
    }
}
