package net.daum.android.mail.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.dao.MailDao;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push: a new-mail push as FCM hands it to the app's messaging service, addressed to the token the app
 * registered, runs the push work, which syncs the pushed folder and shows the new mail's notification; a read
 * receipt's push shows who read which mail.
 */
@RunWith(RobolectricTestRunner.class)
public class MailFcmListenerServiceTest {
    @Rule public final PortalAccountRule portal = new PortalAccountRule();

    /** The push token the mail API stand-in holds for the user (GET v2/app/token), or null. */
    private String registeredToken() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(portal.server.baseUrl() + "/v2/app/token").openConnection();
            c.setRequestProperty("Authorization", "Bearer test-token-mailtester");
            try (InputStream in = c.getInputStream()) {
                JSONArray tokens = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("tokens");
                return tokens.length() == 0 ? null : tokens.getJSONObject(0).getString("token");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The push as FCM delivers it: the server's payload under "message", FCM's own fields beside it. */
    private static RemoteMessage push(String token, String type, String address, String subject) throws Exception {
        JSONObject data = new JSONObject()
                .put("type", type).put("userid", PortalAccountRule.USER).put("folderId", "INBOX")
                .put("messageId", "push-" + type).put("mailId", "m-1").put("subject", subject)
                .put("messageDate", System.currentTimeMillis()).put("address", address).put("sync", "Y");
        Bundle fcm = new Bundle();
        fcm.putString("from", "000000000000");
        fcm.putString("google.message_id", "0:" + type);
        fcm.putLong("google.sent_time", System.currentTimeMillis());
        fcm.putString("message", new JSONObject().put("token", token).put("data", data).toString());
        return new RemoteMessage(fcm);
    }

    @Test
    public void newMailPushSyncsAndNotifies() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WorkManager wm = WorkManager.getInstance(app);
        Account account = portal.account;
        // the start's lazy-init work registers the app's push token
        AllSyncWorkerTest.idleUntil(() -> AllSyncWorkerTest.finished(wm, "onetime_lazy_init"));
        // the push server addresses the token the app registered at the mail API
        String[] token = {null};
        AllSyncWorkerTest.idleUntil(() -> (token[0] = registeredToken()) != null);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), token[0]);

        MailFcmListenerService service = Robolectric.setupService(MailFcmListenerService.class);
        service.onMessageReceived(push(token[0], "MAIL", "service@daum.net", "Welcome to your mailbox"));
        String name = "onetime_push__" + account.getEmail();
        AllSyncWorkerTest.idleUntil(() -> AllSyncWorkerTest.finished(wm, name));
        assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfosForUniqueWork(name).get().get(0).getState());

        SFolder inbox = MailDao.folderDao.getFolderByType(app, account.getId(), InboxFolder.class);
        assertNotNull(portal.message(inbox, "Welcome to your mailbox"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification((int) account.getId() + 1000);
        assertNotNull(shown);
        String texts = shown.extras.toString();
        assertTrue(texts, texts.contains("Welcome to your mailbox"));

        // a read receipt: the mail sent to friend@daum.net was read
        service.onMessageReceived(push(token[0], "CMAIL", "friend@daum.net", "Lunch on Friday"));
        AllSyncWorkerTest.idleUntil(() -> shadowOf(nm).getNotification((int) account.getId() + 1100) != null
                && AllSyncWorkerTest.finished(wm, name));
        Notification receipt = shadowOf(nm).getNotification((int) account.getId() + 1100);
        assertNotNull(receipt);
        assertTrue(receipt.extras.toString(), receipt.extras.toString().contains("Lunch on Friday"));
        assertTrue(receipt.extras.toString(), receipt.extras.toString().contains("friend"));

        // a read receipt of a mail sent without a subject: the push carries none, the notification says so
        service.onMessageReceived(push(token[0], "CMAIL", "amy@daum.net", null));
        String noTitle = app.getString(net.daum.android.mail.R.string.no_title);
        AllSyncWorkerTest.idleUntil(() -> shadowOf(nm).getNotification((int) account.getId() + 1100).extras.toString().contains(noTitle)
                && AllSyncWorkerTest.finished(wm, name));
        Notification untitled = shadowOf(nm).getNotification((int) account.getId() + 1100);
        assertTrue(untitled.extras.toString(), untitled.extras.toString().contains(noTitle));
        assertTrue(untitled.extras.toString(), untitled.extras.toString().contains("amy"));
    }
}
