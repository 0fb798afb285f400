package app.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.list.MailListActivity;
import net.daum.android.mail.settings.MainSettingActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Portal account: the side menu of the main screen shows the account and its folders with their unread
 * counts, opens a tapped folder in the list, empties the spam folder at the server, and opens the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuFragmentTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void foldersCountsFolderChangeEmptySpamAndSettings() throws Exception {
        portal.syncInbox();
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        assertTrue(PortalAccountRule.waitFor(() -> list.findViewById(R.id.menu_btn) != null));
        list.findViewById(R.id.menu_btn).performClick();
        View menu = list.findViewById(R.id.menu_frame);
        ExpandableListView folders = list.findViewById(R.id.menu_listview);
        assertTrue(PortalAccountRule.tree(menu), PortalAccountRule.waitFor(() -> row(folders, "Folder name inbox") != null));
        assertEquals("2", ((TextView) row(folders, "Folder name inbox").findViewById(R.id.side_menu_list_unreadcount)).getText().toString());
        assertTrue(PortalAccountRule.tree(menu), PortalAccountRule.tree(menu).contains("'mailtester'"));

        // A tap on the Sent folder shows its mails in the list.
        tap(folders, row(folders, "Folder name sent"));
        assertTrue(PortalAccountRule.tree(list.findViewById(R.id.list_fragment_container)), PortalAccountRule.waitFor(() ->
                PortalAccountRule.texts(list.findViewById(R.id.list_fragment_container)).contains("Re: Meeting notes")));

        // Spam's empty button, confirmed, empties the folder at the server.
        assertEquals(1, serverTotal("SPAM"));
        scrollTo(folders, "Folder name spam");
        row(folders, "Folder name spam").findViewById(R.id.side_menu_list_ext_btn_empty).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();
        assertFalse(confirm.isShowing()); // OK closes it: no second answer
        assertTrue(PortalAccountRule.waitFor(() -> serverTotal("SPAM") == 0));
        assertNull(ShadowToast.getLatestToast()); // emptied once: a second run would say the folder is empty

        // The settings entry opens the settings hub.
        scrollTo(folders, "Setting title");
        tap(folders, row(folders, "Setting title"));
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(MainSettingActivity.class.getName(), settings.getComponent().getClassName());
    }

    /** The menu row whose title starts with the text. */
    static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.side_menu_list_title);
            if (t != null && t.getText().toString().startsWith(title)) return list.getChildAt(i);
        }
        return null;
    }

    static void tap(ExpandableListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    static void scrollTo(ExpandableListView list, String title) throws InterruptedException {
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount() && row(list, title) == null; i++) {
            list.setSelectedGroup(i);
            PortalAccountRule.waitFor(() -> true);
        }
    }

    /** The folder's mail count at the mail API stand-in. */
    int serverTotal(String folderId) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(portal.server.baseUrl() + "/v2/folders/" + folderId).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + portal.server.issueToken(PortalAccountRule.USER));
            try (InputStream in = c.getInputStream()) {
                String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("mailsTotal").getAsInt();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
