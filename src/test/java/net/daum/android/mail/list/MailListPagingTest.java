/*
 * Puts 22 extra mails on the server through its send endpoint, syncs, and opens the home list. The
 * first load must hold 20 messages plus a footer. Repeated scrolls must then make the view model
 * fetch the remaining 5, after which scrolling to the bottom shows the oldest mail, the seeded
 * welcome mail. The thread test also uses send.
 */
package net.daum.android.mail.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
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

/**
 * The list's paging: a folder of more mails than a page shows the first 20, and scrolling to the end loads
 * the rest from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MailListPagingTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // 22 more mails from a friend: 25 in the inbox with the seed's 3.
        for (int i = 1; i <= 22; i++) {
            // Each body is JSON with a subject, HTML contents and one recipient; because i runs
            // from 1 to 22, the subjects are Note 1 through Note 22.
            send(portal, "{\"subject\":\"Note " + i + "\",\"contents\":\"<p>Note number " + i + "</p>\",\"toList\":[{\"addr\":\"mailtester@daum.net\"}]}");
        }
        portal.syncInbox();
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        // Waits for the fragment, a 20-message page and the footer that marks more mail to load.
        assertTrue(PortalAccountRule.waitFor(() -> list.getListFragment() != null
                && list.getListFragment().mailListView.getViewModel().getMessageList().size() == 20
                && list.getListFragment().mailListView.adapter.getShowFooter()));
        RecyclerView rows = list.findViewById(R.id.message_listview);
        // 21 items are the 20 messages plus the footer row.
        assertEquals(21, rows.getAdapter().getItemCount());
        // The scroll is repeated inside the poll because the first one may run before the footer
        // is laid out; the next page has loaded once the list holds 25, that is 20 + 5.
        assertTrue(PortalAccountRule.waitFor(() -> {
            rows.scrollBy(0, 10000);
            return list.getListFragment().mailListView.getViewModel().getMessageList().size() == 25;
        }));
        // The adapter must catch up to 25 items, which means the footer row is no longer counted.
        assertTrue(PortalAccountRule.waitFor(() -> rows.getAdapter().getItemCount() == 25));
        rows.scrollBy(0, 100000);
        // The welcome mail is the oldest, so it appears only after scrolling to the very end.
        assertTrue(PortalAccountRule.waitFor(() -> PortalAccountRule.texts(rows).contains("Welcome to your mailbox")));
    }

    /** Sends a mail to the portal user through the mail API stand-in, as the user "friend" would from another client. */
    public static void send(PortalAccountRule portal, String json) throws Exception {
        // The request is authenticated as the user friend, with a token the test server issues.
        HttpURLConnection c = (HttpURLConnection) new URL(portal.server.baseUrl() + "/v2/mails/send").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + portal.server.issueToken("friend"));
        c.setRequestProperty("Content-Type", "application/json");
        // setDoOutput must be set before getOutputStream so the POST can carry a body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode completes the request, and any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }
}
