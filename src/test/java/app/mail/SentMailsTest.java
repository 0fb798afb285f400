/*
 * Seeds mails through HTTP calls to the test server, made as the user and as the recipient, then
 * drives the app's list screen. It uses the sent-notification view for read status and a sent
 * mail's cancel, and the reserve folder for a reservation's cancel. Each UI step waits on the
 * list's texts, and each effect is checked again at the server through the same request helper.
 * openList, openMenu, confirm, row and request are static and are also used by
 * CancelReservationRefusedTest.
 */
package app.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.list.MailListActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Portal account: the side menu's sent-notification button lists the sent mails with each one's read
 * status from the mail API stand-in, a row's cancel takes an unread mail back from its recipient; the reserved
 * folder lists a scheduled mail, and its cancel moves it back to the drafts at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SentMailsTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    /**
     * A JSON recipient object spliced into each toList array.
     */
    static final String FRIEND = "{\"name\":\"Friend Kim\",\"addr\":\"friend@daum.net\"}";

    @Test
    public void readStatusCancelSentAndCancelReservation() throws Exception {
        call(PortalAccountRule.USER, "POST", "/v2/mails/send", "{\"subject\":\"Lunch plan\",\"contents\":\"noon\",\"toList\":[" + FRIEND + "]}");
        call(PortalAccountRule.USER, "POST", "/v2/mails/send", "{\"subject\":\"Seen plan\",\"contents\":\"read it\",\"toList\":[" + FRIEND + "]}");
        // The recipient removes UNREAD from their copy, so Seen plan counts as read in the
        // sender's status.
        call("friend", "POST", "/v2/mails/modify", "removeLabelIds=UNREAD&mailIds=" + friendMailId("Seen plan"));
        call(PortalAccountRule.USER, "POST", "/v2/mails/reserve", "{\"subject\":\"Later mail\",\"contents\":\"tomorrow\",\"toList\":["
                + FRIEND + "],\"optionalData\":{\"reservationTime\":\"20991231235900\"}}");
        MailListActivity list = openList(portal);
        ExpandableListView folders = openMenu(list, "Folder name sent");
        // The row's extra button, not the row itself, opens the sent-notification list.
        SideMenuFragmentTest.row(folders, "Folder name sent").findViewById(R.id.side_menu_list_ext_btn).performClick();
        View rows = list.findViewById(R.id.list_fragment_container);
        assertTrue(PortalAccountRule.tree(rows), PortalAccountRule.waitFor(() -> row(rows, "Lunch plan") != null && row(rows, "Seen plan") != null));
        assertTrue(PortalAccountRule.texts(row(rows, "Lunch plan")).contains("Message list read no"));
        assertTrue(PortalAccountRule.texts(row(rows, "Seen plan")).contains("Message list read yes"));
        // The sent date label only has to contain a digit; its exact format is not fixed.
        assertTrue(PortalAccountRule.texts(row(rows, "Lunch plan")).stream().anyMatch(t -> t.matches("Message list sentnoti sent date: .*\\d.*")));

        // The unread mail's cancel, confirmed: gone from the friend's inbox, the row says cancelled.
        row(rows, "Lunch plan").findViewById(R.id.message_list_row_cancel_sent).performClick();
        confirm();
        assertTrue(PortalAccountRule.tree(rows), PortalAccountRule.waitFor(() -> row(rows, "Lunch plan") != null
                && PortalAccountRule.texts(row(rows, "Lunch plan")).contains("Message list cancel sent")));
        // The mail is no longer in the recipient's inbox.
        assertEquals(null, friendMailId("Lunch plan"));
        // The sender's cmails list now records the cancel.
        assertTrue(call(PortalAccountRule.USER, "GET", "/v2/cmails?offset=0&limit=30", null).contains("\"checkStatus\":\"CANCELED\""));

        // The reserved folder lists the scheduled mail; its cancel, confirmed, makes it a draft again.
        openMenu(list, "Folder name reserve");
        // The folders view found earlier is reused after the menu is opened again.
        SideMenuFragmentTest.tap(folders, SideMenuFragmentTest.row(folders, "Folder name reserve"));
        assertTrue(PortalAccountRule.tree(rows), PortalAccountRule.waitFor(() -> row(rows, "Later mail") != null));
        assertTrue(PortalAccountRule.texts(row(rows, "Later mail")).contains("Message status reserve deliver wait"));
        row(rows, "Later mail").findViewById(R.id.message_list_row_cancel_sent).performClick();
        confirm();
        assertTrue(PortalAccountRule.tree(rows), PortalAccountRule.waitFor(() -> row(rows, "Later mail") == null));
        // Cancelling a reservation moves it back to drafts, and the next assert checks it left the
        // reserve folder.
        assertTrue(call(PortalAccountRule.USER, "GET", "/v2/mails?folderId=DRAFT", null).contains("Later mail"));
        assertFalse(call(PortalAccountRule.USER, "GET", "/v2/mails?folderId=RESERVE", null).contains("Later mail"));
    }

    static MailListActivity openList(PortalAccountRule portal) throws InterruptedException {
        portal.syncInbox();
        // The inbox is synced before the list opens so it has rows to show.
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        // The menu button appearing is taken as the sign that the list's layout is in place.
        assertTrue(PortalAccountRule.waitFor(() -> list.findViewById(R.id.menu_btn) != null));
        return list;
    }

    /** Opens the side menu and waits for the folder's row. */
    static ExpandableListView openMenu(MailListActivity list, String folder) throws InterruptedException {
        list.findViewById(R.id.menu_btn).performClick();
        ExpandableListView folders = list.findViewById(R.id.menu_listview);
        assertTrue(PortalAccountRule.tree(folders), PortalAccountRule.waitFor(() -> SideMenuFragmentTest.row(folders, folder) != null));
        return folders;
    }

    static void confirm() throws InterruptedException {
        // The result of waitFor is not asserted; if no dialog ever shows, the next line fails with
        // an exception.
        PortalAccountRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();
    }

    /** The list row that shows the subject, while the list shows it. */
    static View row(View list, String subject) {
        ViewGroup rows = list.findViewById(R.id.message_listview);
        // First checks all of the list's texts. The loop then looks only at direct children of
        // message_listview, so a subject shown elsewhere still yields null.
        if (!PortalAccountRule.texts(list).contains(subject)) return null;
        // rows is null while the list view is not inflated yet, which ends the loop at once.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++)
            if (PortalAccountRule.texts(rows.getChildAt(i)).contains(subject)) return rows.getChildAt(i);
        return null;
    }

    /** The id of the mail with the subject in the friend's inbox at the server, or null. */
    String friendMailId(String subject) throws Exception {
        // Reads the recipient's inbox at the server and matches on the exact subject.
        JsonObject list = JsonParser.parseString(call("friend", "GET", "/v2/mails?folderId=INBOX", null)).getAsJsonObject();
        for (JsonElement m : list.getAsJsonArray("mails"))
            if (subject.equals(m.getAsJsonObject().get("subject").getAsString())) return m.getAsJsonObject().get("id").getAsString();
        return null;
    }

    /** A request to the mail API stand-in as the user (as another client of the server would make it). */
    String call(String user, String method, String path, String body) throws Exception {
        return request(portal, user, method, path, body);
    }

    public static String request(PortalAccountRule portal, String user, String method, String path, String body) throws Exception {
        // The base URL comes from the rule's server, and each call is issued a token for the named
        // user.
        HttpURLConnection c = (HttpURLConnection) new URL(portal.server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + portal.server.issueToken(user));
        if (body != null) {
            c.setDoOutput(true);
            // The body's first character picks the type: a body starting with { is sent as JSON,
            // and anything else as form data, for example removeLabelIds=UNREAD&mailIds=….
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status of 300 or more fails the test; the message names the method, the path and the
        // code.
        assertTrue(method + " " + path + ": " + c.getResponseCode(), c.getResponseCode() < 300);
        try (InputStream in = c.getInputStream()) {
            // The response body is returned as UTF-8 text for callers to parse or search.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
