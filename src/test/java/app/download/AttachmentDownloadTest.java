package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentActivity;
import app.command.MessageCommands;
import app.holder.AttachmentAdapter;
import app.holder.AttachmentViewHolder;
import java.io.InputStream;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.viewer.eml.EMLReaderActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Job 17 on a portal mail (mail API stand-in): a tap on an attachment row (the attachment adapter the mail list
 * binds) and "open" in its chooser download the attachment from the server and open it: a file in another app
 * through the app's content uri, which gives the server's bytes; a forwarded mail (.eml) in the EML viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentDownloadTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    /** Taps the message's attachment row and "open" in the chooser; returns what the app starts once downloaded. */
    public static Intent tapOpen(FragmentActivity activity, Account account, SMessage message, int position) throws Exception {
        AttachmentAdapter adapter = new AttachmentAdapter(activity, account, message);
        AttachmentViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, position);
        holder.itemView.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.attach_chooser_click_open).performClick();
        Intent[] started = new Intent[1];
        assertTrue("nothing opened", PortalAccountRule.waitFor(
                () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return started[0];
    }

    @Test
    public void fileOpensInAnotherAppAndForwardedMailInTheEmlViewer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SMessage message = MessageCommands.downloadMessageOrNull(app, portal.message(portal.syncInbox(), "Meeting notes"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        Intent open = tapOpen(activity, portal.account, message, 0);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        try (InputStream in = app.getContentResolver().openInputStream(open.getData())) {
            assertEquals("1. Budget\n2. Schedule\n3. Next steps\n", new String(in.readAllBytes(), "UTF-8"));
        }

        Intent eml = tapOpen(activity, portal.account, message, 1);
        assertEquals(EMLReaderActivity.class.getName(), eml.getComponent().getClassName());
        EMLReaderActivity reader = Robolectric.buildActivity(EMLReaderActivity.class, eml).setup().get();
        ShadowWebView body = shadowOf((WebView) reader.findViewById(R.id.read_content));
        assertTrue(reader.isFinishing() + " " + PortalAccountRule.texts(reader.getWindow().getDecorView()), PortalAccountRule.waitFor(() -> body.getLastLoadDataWithBaseURL() != null));
        assertTrue(body.getLastLoadDataWithBaseURL().data.contains("All items agreed."));
        assertTrue(PortalAccountRule.texts(reader.getWindow().getDecorView()).contains("Last week's minutes"));
    }
}
