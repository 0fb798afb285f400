package net.daum.android.mail.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import androidx.core.content.FileProvider;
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
import org.robolectric.shadows.ShadowActivity;

/** Job 18, portal account: two files picked through the attach button are uploaded and reach the recipient with their bytes. */
@RunWith(RobolectricTestRunner.class)
public class PortalAttachmentSendTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();

    private Uri offer(String name, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return FileProvider.getUriForFile(app, "net.daum.android.mail.fileProvider", file);
    }

    @Test
    public void twoPickedFilesReachTheRecipient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClipData picked = ClipData.newRawUri("", offer("plan.txt", "Step one\nStep two\n"));
        picked.addItem(new ClipData.Item(offer("list.txt", "milk, eggs")));
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class,
                new Intent(app, WriteActivity.class).putExtra("mode", 1)).setup().get();
        write.getToCcBccView().getToEdit().setText("friend@daum.net");
        write.getSubjectEdit().setText("Two files");
        write.getBinding().writeAttachBtn.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, result);
        AllSyncWorkerTest.idleUntil(() -> write.viewModel.getAttachmentPicker().getAttachments().size() == 2);
        write.getBinding().writeSendBtn.performClick();
        // a mail with attachments on mobile data (the host's network) is confirmed first
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_two_button)
                .findViewById(R.id.rightButton).performClick();
        // the cancel window's notification names the mail (job 34)
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(PortalAccountRule.waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                app.getString(R.string.write_status_delay_complete).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                        && String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).endsWith("Two files"))));
        assertTrue(PortalAccountRule.waitFor(PortalAccountRule::sendFinished));

        Map<String, String> files = new TreeMap<>();
        for (JsonElement m : JsonParser.parseString(SentMailsTest.request(portal, "friend", "GET", "/v2/mails?folderId=INBOX", null))
                .getAsJsonObject().getAsJsonArray("mails")) {
            if (!"Two files".equals(m.getAsJsonObject().get("subject").getAsString())) continue;
            String id = m.getAsJsonObject().get("id").getAsString();
            JsonObject mail = JsonParser.parseString(SentMailsTest.request(portal, "friend", "GET", "/v2/mails/" + id, null)).getAsJsonObject();
            for (JsonElement a : mail.getAsJsonArray("attachments")) {
                String name = a.getAsJsonObject().get("name").getAsString();
                files.put(name, SentMailsTest.request(portal, "friend", "GET", "/v2/mails/" + id + "/attachments/"
                        + a.getAsJsonObject().get("aid").getAsString() + "/raw/" + name, null));
            }
        }
        assertEquals(Map.of("list.txt", "milk, eggs", "plan.txt", "Step one\nStep two\n"), files);
    }
}
