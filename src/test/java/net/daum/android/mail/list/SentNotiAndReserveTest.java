package net.daum.android.mail.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 27 (portal account): a mail sent and one scheduled (from another client of the same mailbox, at the mail API
 * stand-in) show in the side menu's read-receipt list (not read yet) and scheduled folder; cancelling the sent mail
 * takes it back from the recipient's mailbox, cancelling the scheduled one moves it to the drafts, both at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SentNotiAndReserveTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void readReceiptsCancelSentAndCancelScheduled() throws Exception {
        String friend = "[{\"name\":\"Friend Kim\",\"addr\":\"friend@daum.net\"}]";
        call("POST", "/v2/mails/send", "{\"subject\":\"Lunch on Friday\",\"contents\":\"<p>Shall we?</p>\",\"toList\":" + friend + "}");
        call("POST", "/v2/mails/reserve", "{\"subject\":\"Birthday wishes\",\"contents\":\"<p>Happy birthday</p>\",\"toList\":" + friend
                + ",\"optionalData\":{\"reservationTime\":\"20991231235900\"}}");
        portal.syncInbox();
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        assertTrue(PortalAccountRule.waitFor(() -> list.findViewById(R.id.menu_btn) != null));
        View screen = list.findViewById(R.id.list_fragment_container);

        // Read receipts: the Sent folder's button opens them; the mail is not read yet and can be taken back.
        list.findViewById(R.id.menu_btn).performClick();
        ExpandableListView folders = list.findViewById(R.id.menu_listview);
        assertTrue(PortalAccountRule.waitFor(() -> row(folders, "Folder name sent") != null));
        row(folders, "Folder name sent").findViewById(R.id.side_menu_list_ext_btn).performClick();
        assertTrue(PortalAccountRule.tree(screen), PortalAccountRule.waitFor(() -> PortalAccountRule.texts(screen).contains("Lunch on Friday")));
        assertTrue(PortalAccountRule.texts(screen).toString(), PortalAccountRule.texts(screen).contains(list.getString(R.string.message_list_read_no)));
        assertEquals(2, folderTotal("INBOX", "friend"));
        list.findViewById(R.id.message_list_row_cancel_sent).performClick();
        confirm();
        assertTrue(PortalAccountRule.waitFor(() -> recipientStatus().equals("CANCELED")));
        assertEquals(1, folderTotal("INBOX", "friend"));

        // Scheduled mails: the folder lists the waiting mail; its cancel moves it to the drafts.
        list.findViewById(R.id.menu_btn).performClick();
        assertTrue(PortalAccountRule.waitFor(() -> row(folders, "Folder name reserve") != null));
        View reserve = row(folders, "Folder name reserve");
        int position = folders.getPositionForView(reserve);
        folders.performItemClick(reserve, position, folders.getItemIdAtPosition(position));
        assertTrue(PortalAccountRule.tree(screen), PortalAccountRule.waitFor(() -> PortalAccountRule.texts(screen).contains("Birthday wishes")));
        list.findViewById(R.id.message_list_row_cancel_sent).performClick();
        confirm();
        assertTrue(PortalAccountRule.waitFor(() -> folderTotal("RESERVE", PortalAccountRule.USER) == 0));
        assertEquals(1, folderTotal("DRAFT", PortalAccountRule.USER));
    }

    private static void confirm() throws InterruptedException {
        Dialog[] shown = {null};
        assertTrue(PortalAccountRule.waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()));
        shown[0].findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();
    }

    static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.side_menu_list_title);
            if (t != null && t.getText().toString().startsWith(title)) return list.getChildAt(i);
        }
        return null;
    }

    private String recipientStatus() {
        return call("GET", "/v2/cmails", null).getAsJsonArray("cmails").get(0).getAsJsonObject()
                .getAsJsonArray("recipients").get(0).getAsJsonObject().get("checkStatus").getAsString();
    }

    private int folderTotal(String folderId, String user) {
        return call(user, "GET", "/v2/folders/" + folderId, null).get("mailsTotal").getAsInt();
    }

    private JsonObject call(String method, String path, String json) {
        return call(PortalAccountRule.USER, method, path, json);
    }

    /** A call to the mail API stand-in as the user: another client of the same mailbox. */
    private JsonObject call(String user, String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(portal.server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + portal.server.issueToken(user));
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
