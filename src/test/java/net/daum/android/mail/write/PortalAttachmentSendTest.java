/*
 * Sends from the portal account's write screen and follows each mail through the background send
 * after the screen is gone. The first mail carries two files returned as clip data from the
 * picker. After the send is confirmed the activity is destroyed, and the test waits for the
 * cancel-window notification, the end of the send, and the send-complete notification and toast.
 * It then reads the recipient's inbox through the mail API and compares each attachment's raw
 * text. The second mail, with no attachments, is cancelled by starting the service named in its
 * notification action, after which the recipient's inbox must not contain it.
 */
package net.daum.android.mail.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import androidx.core.content.FileProvider;
import androidx.work.impl.foreground.SystemForegroundService;
import app.mail.SentMailsTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Portal account: two files picked through the attach button are uploaded and reach the recipient with their bytes,
 * the user gone to the home screen right after the send; a cancel from the cancel window's notification withdraws a mail.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalAttachmentSendTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    /**
     * Writes the text into the app cache and returns a content URI for it from the app's
     * FileProvider; Files.write overwrites an existing file of the same name.
     */
    private Uri offer(String name, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return FileProvider.getUriForFile(app, "net.daum.android.mail.fileProvider", file);
    }

    /** The cancel window's notification of the mail. */
    private static Notification cancelWindow(NotificationManager notifications, String subject) {
        // Returns the first posted notification whose text is the cancel-window message and whose
        // title ends with the subject, or null when none matches, so callers can poll on it.
        return shadowOf(notifications).getAllNotifications().stream().filter(n -> RuntimeEnvironment.getApplication()
                .getString(R.string.write_status_delay_complete).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                && String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).endsWith(subject)).findFirst().orElse(null);
    }

    @Test
    public void twoPickedFilesReachTheRecipient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A ClipData holds several picks in one result: newRawUri, with an empty label, carries
        // the first file and addItem adds the second.
        ClipData picked = ClipData.newRawUri("", offer("plan.txt", "Step one\nStep two\n"));
        picked.addItem(new ClipData.Item(offer("list.txt", "milk, eggs")));
        ActivityController<WriteActivity> controller = Robolectric.buildActivity(
                WriteActivity.class, new Intent(app, WriteActivity.class).putExtra("mode", 1)).setup();
        WriteActivity write = controller.get();
        write.getToCcBccView().getToEdit().setText("friend@daum.net");
        write.getSubjectEdit().setText("Two files");
        write.getBinding().writeAttachBtn.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        Intent result = new Intent();
        result.setClipData(picked);
        // The result carries only clip data and no data URI, so both files reach the screen
        // through the clip.
        shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, result);
        // Both attachments are added asynchronously, so the send button is clicked only once the
        // list holds two entries.
        AllSyncWorkerTest.idleUntil(() -> write.viewModel.getAttachmentPicker().getAttachments().size() == 2);
        write.getBinding().writeSendBtn.performClick();
        // a mail with attachments on mobile data (the host's network) is confirmed first
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_two_button)
                .findViewById(R.id.rightButton).performClick();
        controller.pause().stop().destroy(); // the user goes to the home screen: no screen is resumed while it sends
        // the cancel window's notification names the mail
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // waitFor returns a boolean, so each wait is asserted and a condition that never comes
        // true fails the test here.
        assertTrue(PortalAccountRule.waitFor(() -> cancelWindow(notifications, "Two files") != null));
        assertTrue(PortalAccountRule.waitFor(PortalAccountRule::sendFinished));
        // it ends as sent (the account's send-complete notification), the cancel window's message a toast
        assertTrue(shadowOf(notifications).getNotification((int) portal.account.getId() + 20000) != null);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.write_status_delay_complete)));

        // Maps each attachment name to its raw content across every matching mail; a repeated name
        // would keep only the last content.
        Map<String, String> files = new TreeMap<>();
        int copies = 0;
        // Lists the recipient's inbox through the mail API as the user friend and skips every mail
        // with another subject.
        for (JsonElement m : JsonParser.parseString(SentMailsTest.request(portal, "friend", "GET", "/v2/mails?folderId=INBOX", null))
                .getAsJsonObject().getAsJsonArray("mails")) {
            if (!"Two files".equals(m.getAsJsonObject().get("subject").getAsString())) continue;
            copies++;
            String id = m.getAsJsonObject().get("id").getAsString();
            // Each matching mail is fetched by id for its attachment list, and each attachment's
            // raw content is then requested by its aid and name.
            JsonObject mail = JsonParser.parseString(SentMailsTest.request(portal, "friend", "GET", "/v2/mails/" + id, null)).getAsJsonObject();
            for (JsonElement a : mail.getAsJsonArray("attachments")) {
                String name = a.getAsJsonObject().get("name").getAsString();
                files.put(name, SentMailsTest.request(portal, "friend", "GET", "/v2/mails/" + id + "/attachments/"
                        + a.getAsJsonObject().get("aid").getAsString() + "/raw/" + name, null));
            }
        }
        assertEquals(Map.of("list.txt", "milk, eggs", "plan.txt", "Step one\nStep two\n"), files);
        // One copy is required because the map alone would hide a duplicate delivery, whose equal
        // names collapse into the same keys.
        assertEquals(1, copies);

        // a second mail, cancelled from its cancel window's notification with no screen in front
        controller = Robolectric.buildActivity(WriteActivity.class, new Intent(app, WriteActivity.class).putExtra("mode", 1)).setup();
        AutoCompleteTextView to = controller.get().getToCcBccView().getToEdit();
        to.setText("not-an-address");
        to.onEditorAction(EditorInfo.IME_ACTION_DONE); // a bubble, marked as not an address
        // The first child of the To layout is the bubble, and its background resource shows the
        // failure state.
        assertEquals(R.drawable.bubble_bg_failure, shadowOf(controller.get().getBinding().writeToEditLayout.getChildAt(0).getBackground()).getCreatedFromResId());
        to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)); // deleted again
        to.setText("friend@daum.net");
        controller.get().getSubjectEdit().setText("Never mind");
        // This mail has no attachments, so no confirmation is answered before the screen is
        // destroyed.
        controller.get().getBinding().writeSendBtn.performClick();
        controller.pause().stop().destroy();
        assertTrue(PortalAccountRule.waitFor(() -> cancelWindow(notifications, "Never mind") != null));
        // the user taps its cancel action; the system starts the service it names
        Intent cancel = shadowOf(cancelWindow(notifications, "Never mind").actions[0].actionIntent).getSavedIntent();
        // Creating the foreground service and passing that intent through startCommand, with flags
        // 0 and start id 1, carries out the tap.
        Robolectric.buildService(SystemForegroundService.class, cancel).create().startCommand(0, 1);
        assertTrue(PortalAccountRule.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.cancel_mail_sending))));
        // The recipient's inbox is read once more and must not list the cancelled subject.
        assertFalse(SentMailsTest.request(portal, "friend", "GET", "/v2/mails?folderId=INBOX", null).contains("Never mind"));
    }
}
