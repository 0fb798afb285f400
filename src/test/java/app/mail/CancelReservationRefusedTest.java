/*
 * Creates a reservation through the server API and waits until it appears in the app's reserve
 * folder. It then cancels the reservation at the server without the app knowing. Tapping the row's
 * cancel must then bring the server's refusal text to the screen, and the row must leave the list.
 */
package app.mail;

import static app.mail.SentMailsTest.FRIEND;
import static app.mail.SentMailsTest.confirm;
import static app.mail.SentMailsTest.openList;
import static app.mail.SentMailsTest.openMenu;
import static app.mail.SentMailsTest.row;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import com.google.gson.JsonParser;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.list.MailListActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sent-notification list's error branch: the server's reason for refusing a reservation's cancel reaches the screen. */
@RunWith(RobolectricTestRunner.class)
public class CancelReservationRefusedTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    /** A reservation cancelled elsewhere while the list still shows it: the cancel tells it was already cancelled. */
    @Test
    public void cancellingAReservationCancelledElsewhereSaysSo() throws Exception {
        // The response is kept for its savedMailId, which the cancel at the server needs later.
        String saved = SentMailsTest.request(portal, PortalAccountRule.USER, "POST", "/v2/mails/reserve", "{\"subject\":\"Later mail\",\"contents\":\"tomorrow\",\"toList\":["
                + FRIEND + "],\"optionalData\":{\"reservationTime\":\"20991231235900\"}}");
        MailListActivity list = openList(portal);
        ExpandableListView folders = openMenu(list, "Folder name reserve");
        SideMenuFragmentTest.tap(folders, SideMenuFragmentTest.row(folders, "Folder name reserve"));
        View rows = list.findViewById(R.id.list_fragment_container);
        // The row must be on screen before the cancel at the server; otherwise it never appears
        // and its cancel button cannot be tapped.
        assertTrue(PortalAccountRule.tree(rows), PortalAccountRule.waitFor(() -> row(rows, "Later mail") != null));
        String mailId = JsonParser.parseString(saved).getAsJsonObject().get("savedMailId").getAsString();
        // This cancel goes through the v3 endpoint as another client would make it. The open list
        // is not refreshed by it, so it still shows the row.
        SentMailsTest.request(portal, PortalAccountRule.USER, "PUT", "/v3/mails/reserve/cancel", "{\"mailId\":\"" + mailId + "\"}");

        // The app's own cancel now targets a reservation that is already cancelled at the server.
        row(rows, "Later mail").findViewById(R.id.message_list_row_cancel_sent).performClick();
        confirm();
        // The whole decor view is searched because the message appears in a dialog over the list,
        // not in the rows.
        assertTrue(PortalAccountRule.tree(list.getWindow().getDecorView()), PortalAccountRule.waitFor(() ->
                PortalAccountRule.texts(list.getWindow().getDecorView()).contains("Dialog message cancel reserve already canceled")));
        // The row leaves the list even though the cancel was refused.
        assertTrue(PortalAccountRule.tree(rows), PortalAccountRule.waitFor(() -> row(rows, "Later mail") == null));
    }
}
