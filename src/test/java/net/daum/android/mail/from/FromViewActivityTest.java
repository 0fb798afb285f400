/*
 * Walks from the mail list to the read screen and then to the sender screen under Robolectric,
 * using the portal account rule's synced inbox, and checks what the sender screen's Compose
 * content lists. Each step clicks something, then builds the next activity from the intent the
 * previous one fired. PortalAccountRule.waitFor polls between steps because the screens fill
 * asynchronously. Static helpers find the Compose root inside a view tree, read its texts, locate
 * a row's star and resolve the read pager's current page. FromViewPopupTest reuses composeRoot,
 * and its node and act helpers are used here to find and fire semantics actions.
 */
package net.daum.android.mail.from;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import java.util.ArrayList;
import java.util.List;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.list.MailListActivity;
import net.daum.android.mail.read.base.ReadActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Portal account: the sender's profile on the read screen opens the sender's screen, which lists that
 * sender's mails of the account (and no other sender's) under the sender's name and address; a row's star stars
 * that row's mail alone.
 */
@RunWith(RobolectricTestRunner.class)
public class FromViewActivityTest {
    /**
     * A fresh rule per test; syncInbox, folder and message all read the account and server state
     * this rule sets up.
     */
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void theReadScreensProfileListsTheSendersMails() throws Exception {
        SFolder inbox = portal.syncInbox();
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        // The list fills asynchronously, and row returns null until an attached child shows the
        // subject, so the row is polled for before it is clicked.
        assertTrue(PortalAccountRule.waitFor(() -> row(list.findViewById(R.id.message_listview), "Meeting notes") != null));
        row(list.findViewById(R.id.message_listview), "Meeting notes").performClick();
        // A one-element array lets the lambda store the started intent, since a lambda can only
        // capture effectively final locals.
        Intent[] started = {null};
        // getNextStartedActivity removes the intent it returns, so it is stored at the moment it
        // is non-null; a second call would not return it again.
        assertTrue(PortalAccountRule.waitFor(() -> (started[0] = shadowOf(list).getNextStartedActivity()) != null));
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, started[0]).setup().get();
        ViewPager2 pager = read.findViewById(R.id.read_pager);
        // Clicking the profile before its listener is set would start nothing, so the wait covers
        // both the subject being shown and the listener being present.
        assertTrue(PortalAccountRule.waitFor(() -> PortalAccountRule.texts(page(pager)).contains("Meeting notes")
                && page(pager).findViewById(R.id.read_profile).hasOnClickListeners()));

        page(pager).findViewById(R.id.read_profile).performClick();
        assertTrue(PortalAccountRule.waitFor(() -> (started[0] = shadowOf(read).getNextStartedActivity()) != null));
        assertEquals(FromViewActivity.class.getName(), started[0].getComponent().getClassName());
        FromViewActivity from = Robolectric.buildActivity(FromViewActivity.class, started[0]).setup().get();
        // The failure message is the current list of texts, so a timeout shows what the screen did
        // list; the mail waited for is in the Projects folder, not the inbox.
        assertTrue(String.valueOf(texts(from)), PortalAccountRule.waitFor(() -> texts(from).contains("Project plan")));
        List<String> shown = texts(from);
        assertTrue(shown.toString(), shown.contains("Friend Kim") && shown.contains("friend@daum.net") && shown.contains("Meeting notes"));
        // Mails of the account that are not from this sender must be absent.
        assertFalse(shown.toString(), shown.contains("Welcome to your mailbox") || shown.contains("Picture inline"));

        // a tap on the star of the unstarred mail stars that mail alone; the starred one keeps its star
        SFolder plans = portal.folder("Projects");
        // Opposite starting states, starred in the inbox and unstarred in Projects, let the check
        // tell a toggle of the tapped row from a toggle of the other one.
        assertTrue(portal.message(inbox, "Meeting notes").isImportant());
        assertFalse(portal.message(plans, "Project plan").isImportant());
        // The star's onClick semantics action is invoked directly rather than clicking a view.
        FromViewPopupTest.act(star(composeRoot(from.getWindow().getDecorView()), "Project plan"), SemanticsActions.INSTANCE.getOnClick());
        assertTrue(PortalAccountRule.waitFor(() -> portal.message(plans, "Project plan").isImportant()));
        assertTrue(portal.message(inbox, "Meeting notes").isImportant());
    }

    /** The star of the row that shows the text: the tappable node with no text inside the row's bounds. */
    static SemanticsNode star(ViewRootForTest root, String text) {
        // The row is the merged node that shows the text and offers a long click. A candidate must
        // offer a click, offer no long click and carry no text, and the first one in tree order
        // lying wholly inside the row's bounds is returned. For example, a row spanning 0..1080
        // across and 200..350 down holds a node at 960..1040 and 240..300.
        SemanticsNode row = FromViewPopupTest.node(root, text, SemanticsActions.INSTANCE.getOnLongClick());
        if (row == null) return null;
        for (SemanticsNode node : SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, true)) {
            if (SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()) == null
                    || SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnLongClick()) != null
                    || SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText()) != null) continue;
            if (row.getBoundsInRoot().getLeft() <= node.getBoundsInRoot().getLeft() && node.getBoundsInRoot().getRight() <= row.getBoundsInRoot().getRight()
                    && row.getBoundsInRoot().getTop() <= node.getBoundsInRoot().getTop() && node.getBoundsInRoot().getBottom() <= row.getBoundsInRoot().getBottom()) return node;
        }
        return null;
    }

    /** The texts that the screen's Compose content shows. */
    static List<String> texts(FromViewActivity activity) {
        // Empty rather than null when no Compose root is attached yet, so callers polling with
        // contains simply see false.
        List<String> out = new ArrayList<>();
        ViewRootForTest root = composeRoot(activity.getWindow().getDecorView());
        if (root == null) return out;
        // The unmerged tree is read, so each node's own texts are added one entry per string.
        for (SemanticsNode node : SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), false, true)) {
            List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
            if (text != null) for (AnnotatedString s : text) out.add(s.getText());
        }
        return out;
    }

    /**
     * Depth-first search in child order that returns the first view implementing ViewRootForTest,
     * or null when the tree has none.
     */
    static ViewRootForTest composeRoot(View view) {
        if (view instanceof ViewRootForTest) return (ViewRootForTest) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewRootForTest root = composeRoot(((ViewGroup) view).getChildAt(i));
                if (root != null) return root;
            }
        return null;
    }

    /**
     * Only the RecyclerView's attached children are scanned, so a row scrolled out of view is not
     * found; a null list yields null, which lets callers pass findViewById results while polling.
     */
    static View row(RecyclerView rows, String subject) {
        for (int i = 0; rows != null && i < rows.getChildCount(); i++)
            if (PortalAccountRule.texts(rows.getChildAt(i)).contains(subject)) return rows.getChildAt(i);
        return null;
    }

    /** The read pager's current page. */
    static View page(ViewPager2 pager) {
        // ViewPager2 keeps its RecyclerView as child 0. When the current page's holder is not
        // bound yet, the pager itself is returned, so text searches then cover the whole pager.
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
        return holder == null ? pager : holder.itemView;
    }
}
