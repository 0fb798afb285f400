/*
 * Drives an attachment save from the attachment row through the app's dialogs, then polls the
 * notification manager until the notification titled with the file name shows the completion text.
 * The portal rule supplies a synced inbox message, which is downloaded in full before the adapter
 * binds it. The chooser dialog and then the mobile-data confirmation are answered in that order,
 * and only after both does the test look for the notification.
 */
package app.download;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.FrameLayout;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import app.holder.AttachmentAdapter;
import app.holder.AttachmentViewHolder;
import app.command.MessageCommands;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.SMessage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Downloading: "save" on an attachment downloads it in the background and ends in the download-complete notification. */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    /** The posted notification whose title names the file, or null. */
    private static Notification notificationFor(NotificationManager manager, String filename) {
        // Every notification posted so far is scanned, not just the latest, so notifications for
        // other work cannot hide the match. The first one whose title contains the name wins, and
        // one without a title is skipped.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE);
            if (title != null && title.toString().contains(filename)) return n;
        }
        return null;
    }

    @Test
    public void savedAttachmentEndsInTheCompleteNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // The message is fetched in full first so the adapter has its attachments to list.
        // Position 0, bound below, is its first attachment.
        SMessage message = MessageCommands.downloadMessageOrNull(app, portal.message(portal.syncInbox(), "Meeting notes"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AttachmentAdapter adapter = new AttachmentAdapter(activity, portal.account, message);
        // A bare FrameLayout is enough as the parent for inflation, and view type 0 is passed; no
        // RecyclerView is involved.
        AttachmentViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.attach_chooser_click_save).performClick();
        // on mobile data (the host's network) the app asks first; the user goes on
        Dialog mobileData = ShadowDialog.getLatestDialog();
        // The identity check proves that a second dialog opened after the save tap. If none had
        // opened, getLatestDialog would still return the chooser.
        assertTrue(mobileData != chooser);
        mobileData.findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // This is a one-element array because the lambda can only capture effectively final
        // locals; the array lets it hand the found notification out to the asserts.
        Notification[] complete = {null};
        // Polls until the file's notification exists and its text equals the completion string.
        // Any other text on that notification fails the check and keeps the loop going.
        PortalAccountRule.waitFor(() -> {
            complete[0] = notificationFor(manager, "notes.txt");
            return complete[0] != null && app.getString(R.string.download_progress_complete)
                    .equals(String.valueOf(complete[0].extras.getCharSequence(NotificationCompat.EXTRA_TEXT)));
        });
        // The waitFor result is not checked, so these asserts decide the outcome. The failure
        // message prints all extras, so a stuck progress text shows up.
        assertNotNull(complete[0]);
        assertTrue(String.valueOf(complete[0].extras), app.getString(R.string.download_progress_complete)
                .equals(String.valueOf(complete[0].extras.getCharSequence(NotificationCompat.EXTRA_TEXT))));
    }
}
