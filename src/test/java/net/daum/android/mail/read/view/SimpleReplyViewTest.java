/*
 * Opens the read screen for the portal inbox's "Meeting notes" and waits for its body WebView.
 * From there it climbs to the ancestor page that holds the simple reply group. It fires the
 * page-finished callback by hand so the reply layer can appear, then types and sends a reply.
 * Last, it polls sent(), which resyncs the sent folder on every call until a mail with the reply
 * subject shows up. The portal rule supplies the account and folders that both methods use.
 */
package net.daum.android.mail.read.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import app.dao.MailDao;
import app.mail.display.FeatureFlags;
import mail.sync3.AbstractSyncManager;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.SentFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.read.base.ReadActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Simple reply: the text typed under a mail in the read screen goes out as a reply to its sender. */
@RunWith(RobolectricTestRunner.class)
public class SimpleReplyViewTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    /** The account's sent mail with the subject, after syncing the sent folder, or null. */
    private SMessage sent(Context context, String subject) {
        // The sent folder is looked up by type for the rule's account, and a fresh sync manager
        // brings it up to date before its messages are listed.
        SFolder folder = MailDao.DEFAULT_INSTANCE.getFolderByType(context, portal.account.getId(), SentFolder.class);
        AbstractSyncManager sync = FeatureFlags.createSyncManager(context, portal.account, null);
        try {
            sync.syncMessages(0, 20, folder);
        } finally {
            // Closed in finally, so the manager is released even when the sync throws; waitFor
            // calls this method repeatedly.
            sync.close();
        }
        // The first message whose subject equals the given one exactly is returned; null keeps the
        // caller's poll going.
        for (SMessage m : portal.folderMessages(folder)) if (subject.equals(m.getSubject())) return m;
        return null;
    }

    /**
     * Matches only a WebView with id read_content whose last loaded data contains the text. A
     * read_content WebView that does not match returns null at once, so its own children are not
     * searched.
     */
    private static android.webkit.WebView bodyShowing(View view, String text) {
        if (view instanceof android.webkit.WebView && view.getId() == R.id.read_content) {
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL();
            return data != null && data.data.contains(text) ? (android.webkit.WebView) view : null;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = bodyShowing(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void typedReplyGoesToTheSender() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SFolder inbox = portal.syncInbox();
        SMessage original = portal.message(inbox, "Meeting notes");
        ReadActivity read = app.download.AttachmentDownloadTest.openRead(inbox, original, portal.folderMessages(inbox));
        // the page of the mail opened: its body, once the web engine has been given it
        android.webkit.WebView[] body = {null};
        // One-element array so the lambda can keep the WebView it found.
        PortalAccountRule.waitFor(() -> (body[0] = bodyShowing(read.getWindow().getDecorView(), "Notes from Monday")) != null);
        assertNotNull(PortalAccountRule.tree(read.getWindow().getDecorView()), body[0]);
        View page = body[0];
        while (page.findViewById(R.id.simple_reply_group) == null) page = (View) page.getParent();
        // the engine reports the page finished (the host's WebView only records the load)
        shadowOf(body[0]).getWebViewClient().onPageFinished(body[0], shadowOf(body[0]).getLastLoadDataWithBaseURL().baseUrl);
        // The layer is found under the ancestor page, not the WebView. Its visibility is awaited
        // because it follows the page-finished callback fired just above.
        View layer = page.findViewById(R.id.simple_reply_group);
        PortalAccountRule.waitFor(() -> layer.getVisibility() == View.VISIBLE);
        // The layer is tapped before the edit text is filled and send is clicked.
        layer.performClick();
        ((EditText) page.findViewById(R.id.simple_reply_edittext)).setText("Thanks, see you Monday.");
        page.findViewById(R.id.send).performClick();

        // Expected subject is the reply prefix string followed by the original subject, so
        // "Meeting notes" becomes prefix + "Meeting notes".
        String subject = context.getString(R.string.write_subject_reply_prefix) + "Meeting notes";
        SMessage[] reply = {null};
        // Each poll resyncs the sent folder, so the reply shows up here once the server has stored
        // it.
        PortalAccountRule.waitFor(() -> (reply[0] = sent(context, subject)) != null);
        assertNotNull(reply[0]);
        // The reply's To must hold the original sender's address.
        assertTrue(reply[0].getTo(), reply[0].getTo().contains("friend@daum.net"));
    }
}
