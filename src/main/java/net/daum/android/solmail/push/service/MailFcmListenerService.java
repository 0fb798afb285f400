/*
 * Handles incoming push messages. It parses the JSON payload under the "message" data key and
 * drops it unless PushManager accepts its token. For payloads without a "version" field it builds
 * a PushMessage, finds the matching account, skips duplicates already recorded by PushMessageDAO,
 * then stores the message and queues push work for that account. The delete, sent and send-error
 * callbacks call the base class and then only log.
 */
package net.daum.android.solmail.push.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.PushMessageDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.PushMessage;
import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.service.MailJobWrapper;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;

import org.json.JSONObject;

public class MailFcmListenerService extends FirebaseMessagingService {
    /**
     * Called when message is received.
     *
     * @param message RemoteMessage received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Map data = message.getData();
        String msg = (String) data.get("message");

        // Debug builds log the whole data map, while other builds log only the message id and a
        // masked address.
        if (BuildSettings.getInstance().isDebug()) {
            LogUtils.i("PushManager", "[Push] onMessageReceived from:" + from + " data:" + data.toString());
        } else {
            LogUtils.i("PushManager", "[Push] onMessageReceived from:" + from
                    + " messageID:" + data.get("messageId")
                    + " addr:" + LogUtils.getMaskedEmail((String) data.get("address")));
        }

        // Every failure below lands in this single catch, which files a crash report and drops the
        // message. That includes a missing "message" key, malformed JSON and an absent field.
        try {
            JSONObject pushData = new JSONObject(msg);
            String token = pushData.getString("token");
            // A payload whose token PushManager rejects is dropped before any other field is read.
            if (!PushManager.getInstance().validateToken(token)) {
                LogUtils.e("PushManager", "[Push] this is invalid token:" + LogUtils.getTokenLog(token));
                return;
            }

            // Only payloads without a "version" field are handled; one that has it passes the
            // token check and then does nothing.
            if (!pushData.has("version")) {
                JSONObject jsonMessage = pushData.getJSONObject("data");
                PushMessage pm = new PushMessage();
                // The org.json getString and getLong calls throw when a key is missing, so all
                // eight fields must be present or nothing is stored.
                pm.setAddress(jsonMessage.getString("address"));
                pm.setSubject(jsonMessage.getString("subject"));
                pm.setMessageId(jsonMessage.getString("messageId"));
                pm.setFolderName(jsonMessage.getString("folderName"));
                pm.setMessageDate(jsonMessage.getLong("messageDate"));
                pm.setType(jsonMessage.getString("type"));
                pm.setUserid(jsonMessage.getString("userid"));
                pm.setSync(jsonMessage.getString("sync"));

                // The account is looked up by the push message's user id under the one provider
                // constant passed here, and no match discards the push.
                Account account = AccountManager.getAccount(this, pm.getDaumid(), MailServiceProvider.DAUM);

                if (account == null) {
                    LogUtils.e("PushManager", "[Push] Bad user : " + LogUtils.getMaskedString(pm.getDaumid()));
                    return;
                }
                // Mail pushes count as duplicates by user id and message id. Other types also
                // compare the address, so one message id sent to two addresses yields two records.
                if (pm.isMail()) {
                    if(PushMessageDAO.getInstance().hasDuplicateMailPush(this, pm.getDaumid(), pm.getMessageId())) {
                        LogUtils.e("PushManager", "[Push] Duplicate PushMessage : " + pm);
                        return;
                    }
                } else {
                    if(PushMessageDAO.getInstance().hasDuplicateSentNotiPush(this, pm.getDaumid(), pm.getMessageId(), pm.getAddress())) {
                        LogUtils.e("PushManager", "[Push] Duplicate PushMessage : " + pm);
                        return;
                    }
                }
                // Only a new message gets here: it is stored, then push work is queued by the
                // account's id using the application context.
                PushMessageDAO.getInstance().insertPush(this, pm);
                MailJobWrapper.enqueuePushWork(MailApplication.getInstance().getApplicationContext(), account.getId());
                LogUtils.i("PushManager", "[Push] fire push " + pm);
            }
        } catch (Exception e) {
            LogUtils.makeCrashReport("PushManager", "[Push] Bad Push Message", e);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        LogUtils.i("PushManager", "[Push] onDeletedMessages");
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        LogUtils.i("PushManager", "[Push] onMessageSent " + s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        LogUtils.exception("PushManager", "[Push] onSendError " + s, e);
    }
}
