package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import app.dao.MessageDao;
import java.io.InputStream;
import java.util.List;
import mail.sync4.MailHelper;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.read.base.ReadActivity;
import net.daum.android.mail.viewer.eml.EMLReaderActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * On a portal mail (mail API stand-in): on the read screen, a tap on an attachment downloads it from the server
 * and opens it: a file in another app through the app's content uri, which gives the server's bytes; a forwarded
 * mail (.eml) in the EML viewer. Each, then on the device, is saved at once and shared through the chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentDownloadTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    /** The read screen of the folder's mail, opened with the bundle the mail list builds. */
    public static ReadActivity openRead(SFolder folder, SMessage message, List<SMessage> messages) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
        MailHelper.messageBundle(folder, message, messages, false, bundle -> {
            intent.putExtras(bundle);
            return kotlin.Unit.INSTANCE;
        });
        return Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
    }

    /** Taps the read screen's row of the named attachment; returns the screen the app starts once it is downloaded. */
    public static Intent tapAttachment(ReadActivity read, String name) throws Exception {
        View[] title = new View[1];
        assertTrue("no attachment " + name, PortalAccountRule.waitFor(() -> (title[0] = shownText(read.getWindow().getDecorView(), name)) != null));
        ((View) title[0].getParent()).findViewById(R.id.read_attachment_item_layer).performClick();
        Intent[] started = new Intent[1];
        assertTrue("nothing opened", PortalAccountRule.waitFor(() -> (started[0] = shadowOf(read).getNextStartedActivity()) != null));
        return started[0];
    }

    /** Taps the save button of the named attachment's row, then the share action of the message that follows. */
    static Intent saveAndShare(ReadActivity read, String name) throws Exception {
        String share = read.getString(R.string.read_attachment_download_share);
        assertTrue(PortalAccountRule.waitFor(() -> shownText(read.getWindow().getDecorView(), share) == null)); // an earlier one has gone
        View title = shownText(read.getWindow().getDecorView(), name);
        ((View) title.getParent()).findViewById(R.id.read_attachment_download_phone_layer).performClick();
        assertTrue(PortalAccountRule.waitFor(() -> shownText(read.getWindow().getDecorView(), share) != null));
        shownText(read.getWindow().getDecorView(), share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    static View shownText(View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void fileOpensInAnotherAppAndForwardedMailInTheEmlViewer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SFolder inbox = portal.syncInbox();
        SMessage message = portal.message(inbox, "Meeting notes");
        // the sync fetches the new mails' bodies and attachment lists after the list
        assertTrue(PortalAccountRule.waitFor(() -> MessageDao.instance.getAttachments(app, message).size() == 2));
        ReadActivity read = openRead(inbox, message, portal.folderMessages(inbox));

        Intent open = tapAttachment(read, "notes.txt");
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        try (InputStream in = app.getContentResolver().openInputStream(open.getData())) {
            assertEquals("1. Budget\n2. Schedule\n3. Next steps\n", new String(in.readAllBytes(), "UTF-8"));
        }

        // on the device now, a save hands it on at once: its share offers the same bytes
        Intent send = saveAndShare(read, "notes.txt");
        try (InputStream in = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class))) {
            assertEquals("1. Budget\n2. Schedule\n3. Next steps\n", new String(in.readAllBytes(), "UTF-8"));
        }

        Intent eml = tapAttachment(read, "minutes.eml");
        assertEquals(EMLReaderActivity.class.getName(), eml.getComponent().getClassName());
        assertEquals("message/rfc822", saveAndShare(read, "minutes.eml").getType());
        EMLReaderActivity reader = Robolectric.buildActivity(EMLReaderActivity.class, eml).setup().get();
        ShadowWebView body = shadowOf((WebView) reader.findViewById(R.id.read_content));
        assertTrue(PortalAccountRule.waitFor(() -> body.getLastLoadDataWithBaseURL() != null));
        assertTrue(body.getLastLoadDataWithBaseURL().data.contains("All items agreed."));
        assertTrue(PortalAccountRule.texts(reader.getWindow().getDecorView()).contains("Last week's minutes"));
    }
}
