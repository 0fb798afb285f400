/*
 * After syncing the inbox and opening the home list, waits for the Meeting notes row and checks
 * that the server reports 2 unread. It then swipes that row to the right with synthetic touch
 * events and polls the server until it reports 1 unread. unreadAtServer reads mailsUnread from the
 * server's INBOX folder JSON, and swipeRight and row are shared helpers.
 */
package net.daum.android.mail.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonParser;
import java.io.InputStream;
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

/** The list's swipe: a row swiped to the right marks the mail read, at the server too. */
@RunWith(RobolectricTestRunner.class)
public class MailListSwipeTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void swipingRightMarksTheMailRead() throws Exception {
        portal.syncInbox();
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        assertTrue(PortalAccountRule.waitFor(() -> list.findViewById(R.id.message_listview) != null
                && row(list.findViewById(R.id.message_listview), "Meeting notes") != null));
        // The baseline is read from the server itself, so the later drop to 1 can only come from
        // the swipe.
        assertEquals(2, unreadAtServer());
        RecyclerView rows = list.findViewById(R.id.message_listview);
        swipeRight(rows, row(rows, "Meeting notes"));
        assertTrue(PortalAccountRule.waitFor(() -> unreadAtServer() == 1));
    }

    /** A finger drags the row to the right across the list. */
    static void swipeRight(RecyclerView rows, View row) throws InterruptedException {
        // The row's window position is converted to list-relative coordinates because the events
        // go to the RecyclerView. y is the row's vertical centre: a row at 300, a list at 100 and
        // a height of 80 give y = 240.
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int[] list = new int[2];
        rows.getLocationInWindow(list);
        float y = at[1] - list[1] + row.getHeight() / 2f;
        // The drag starts near the left edge, so the 300-pixel drag stays inside the row.
        float x = 10;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each 30 pixels further right, followed by UP at x+300 after 110
        // ms, make a steady rightward drag.
        for (int i = 1; i <= 10; i++) {
            long t = down + i * 10;
            rows.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x + i * 30, y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + 300, y, 0));
        PortalAccountRule.waitFor(() -> true);
    }

    /**
     * Returns the first laid-out child whose texts include the subject, or null; rows scrolled off
     * screen are not children, so they are never found.
     */
    static View row(RecyclerView rows, String subject) {
        for (int i = 0; i < rows.getChildCount(); i++)
            if (PortalAccountRule.texts(rows.getChildAt(i)).contains(subject)) return rows.getChildAt(i);
        return null;
    }

    /**
     * Reads the INBOX folder as the portal user. An IOException becomes an AssertionError, so the
     * method can be called inside waitFor lambdas.
     */
    private int unreadAtServer() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(portal.server.baseUrl() + "/v2/folders/INBOX").openConnection();
            c.setRequestProperty("Authorization", "Bearer " + portal.server.issueToken(PortalAccountRule.USER));
            try (InputStream in = c.getInputStream()) {
                // Reads the whole response body and takes its mailsUnread integer.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("mailsUnread").getAsInt();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
