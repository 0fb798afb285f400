/*
 * Opens the sender screen straight from a running list activity through AppUtils.openFromView,
 * long-taps a mail row through its Compose semantics action, and chooses the read action in the
 * dialog that appears. It then checks over HTTP, against the portal rule's server, that the mail's
 * labels no longer include UNREAD. The static node and act helpers are shared with
 * FromViewActivityTest: node finds a merged semantics node by exact text and action, and act fires
 * that action. Suppliers resolve the Compose root again on every poll because the content may not
 * be attached when first asked.
 */
package net.daum.android.mail.from;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.text.AnnotatedString;
import app.folder.AppUtils;
import java.util.List;
import kotlin.jvm.functions.Function0;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.list.MailListActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sender screen's popup: a long tap on a mail there offers the read toggle named for the mail's state
 * (read for an unread mail), and choosing it marks the mail read at the mail API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FromViewPopupTest {
    /**
     * A fresh portal account and server per test; labels reads this rule's server and user.
     */
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void theLongTapPopupMarksAnUnreadMailRead() throws Exception {
        portal.syncInbox();
        // The precondition is read from the server rather than the screen, so the final check
        // proves the change reached the server.
        assertTrue(labels("INBOX", "Meeting notes").contains("UNREAD"));
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        // openFromView starts the sender screen from the list activity, so its intent is taken
        // from the list's shadow below.
        AppUtils.Companion.openFromView(list, portal.account, "friend@daum.net", "Friend Kim");
        FromViewActivity from = Robolectric.buildActivity(FromViewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        java.util.function.Supplier<ViewRootForTest> screen = () -> FromViewActivityTest.composeRoot(from.getWindow().getDecorView());
        assertTrue(PortalAccountRule.waitFor(() -> node(screen.get(), "Meeting notes", SemanticsActions.INSTANCE.getOnLongClick()) != null));

        act(node(screen.get(), "Meeting notes", SemanticsActions.INSTANCE.getOnLongClick()), SemanticsActions.INSTANCE.getOnLongClick());
        // ShadowDialog.getLatestDialog is the most recently created dialog; the wait also requires
        // it to be showing before its content is searched.
        assertTrue(PortalAccountRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog popup = ShadowDialog.getLatestDialog();
        java.util.function.Supplier<ViewRootForTest> menu = () -> FromViewActivityTest.composeRoot(popup.getWindow().getDecorView());
        assertTrue(PortalAccountRule.waitFor(() -> node(menu.get(), "Toolbar read", SemanticsActions.INSTANCE.getOnClick()) != null));
        // For an unread mail only the read toggle is offered, so no node for the unread action may
        // exist.
        assertEquals(null, node(menu.get(), "Toolbar unread", SemanticsActions.INSTANCE.getOnClick()));
        act(node(menu.get(), "Toolbar read", SemanticsActions.INSTANCE.getOnClick()), SemanticsActions.INSTANCE.getOnClick());
        // The read change reaches the server asynchronously, so the labels are polled.
        assertTrue(PortalAccountRule.waitFor(() -> !labels("INBOX", "Meeting notes").contains("UNREAD")));
    }

    /** The merged node that shows the text and offers the action. */
    static SemanticsNode node(ViewRootForTest root, String text, SemanticsPropertyKey<?> action) {
        // A null root gives null so callers can poll before content exists. The node must carry
        // both a text list and the given action. Texts match exactly, not by substring, and the
        // first match in merged-tree order is returned.
        if (root == null) return null;
        for (SemanticsNode node : SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, true)) {
            List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
            if (texts == null || SemanticsConfigurationKt.getOrNull(node.getConfig(), action) == null) continue;
            for (AnnotatedString s : texts) if (s.getText().equals(text)) return node;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static void act(SemanticsNode node, SemanticsPropertyKey<?> action) {
        // A missing node fails here as an assertion instead of as a NullPointerException on the
        // next line.
        assertNotNull(node);
        // Click and long-click keys hold an AccessibilityAction of Function0<Boolean>, which the
        // unchecked cast relies on; the Boolean that invoke returns is ignored.
        AccessibilityAction<Function0<Boolean>> a = (AccessibilityAction<Function0<Boolean>>) SemanticsConfigurationKt.getOrNull(node.getConfig(), action);
        a.getAction().invoke();
    }

    /** The labels of the folder's mail with the subject at the mail API stand-in. */
    String labels(String folderId, String subject) {
        try {
            // GETs the folder's mails with a bearer token issued for the rule's USER, parses a
            // JSON object holding a "mails" array, and returns the labelIds of the first mail
            // whose subject matches exactly, as JSON text. The caller's contains("UNREAD") is
            // therefore a substring check on that text.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(portal.server.baseUrl() + "/v2/mails?folderId=" + folderId).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + portal.server.issueToken(PortalAccountRule.USER));
            try (java.io.InputStream in = c.getInputStream()) {
                for (com.google.gson.JsonElement m : com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("mails"))
                    if (subject.equals(m.getAsJsonObject().get("subject").getAsString())) return m.getAsJsonObject().get("labelIds").toString();
            }
        } catch (java.io.IOException e) {
            // An I/O failure becomes an AssertionError so the test fails without declaring a
            // checked exception.
            throw new AssertionError(e);
        }
        // Reached when no mail in the folder has the subject.
        throw new AssertionError("no mail '" + subject + "' in " + folderId);
    }
}
