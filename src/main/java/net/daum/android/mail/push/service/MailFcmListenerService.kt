/*
 * Receives push data messages from Firebase, turns the JSON string under the "message" key into a
 * MessageIdentity, and then filters it. A message is dropped if its token is not valid for
 * PushRegistrar, if it carries a "version" key, if no account matches, if the account has many
 * authentication failures, or if a matching PUSH_MESSAGE row already exists. A message that passes
 * is logged with delivery timings, stored through insertPushMessage, and handed to
 * MailBackgroundWork.processPush for that account. parseMessage is a static helper that can also
 * be called from Java. onNewToken re-registers all accounts through a debounced block.
 */
package net.daum.android.mail.push.service

import android.util.Log
import app.dao.MailDao
import app.folder.AppExecutor
import app.folder.DateFormats
import app.folder.EventType
import app.media.MailBackgroundWork
import app.mail.util.MailUtils
import app.search.ui.ServiceLocator
import app.ui.logDebug
import app.ui.logError
import app.ui.logPriority
import app.ui.model.NotModifiedException
import app.view.animation.maskString
import app.view.animation.nullIfBlank
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import mail.message.MessageIdentity
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import org.json.JSONException
import org.json.JSONObject
import push.PushRegistrar
import java.util.Calendar
import java.util.TimeZone

class MailFcmListenerService : FirebaseMessagingService() {
    companion object {
        const val DEFAULT_FLAG = 0
        private const val TAG = "FirebaseMessagingService"

        @JvmStatic
        @Throws(JSONException::class)
        fun parseMessage(message: JSONObject): MessageIdentity {
            // All fields come from the nested "data" object. org.json's getString and getLong
            // throw JSONException when a key is missing, so userid, messageId, mailId,
            // messageDate, address and sync are required, while subject is optional.
            val data = message.getJSONObject("data")

            val type = data.getString("type") ?: "MAIL"
            val userid = data.getString("userid").orEmpty()
            // folderId is read from the payload only when the type is "MAIL"; every other type
            // gets the fixed folder "CMAIL".
            val folderId = if ((data.getString("type") ?: "MAIL") == "MAIL")
                data.getString("folderId")
            else
                "CMAIL"

            val tag = data.getString("messageId").orEmpty()
            val mailId = data.getString("mailId").orEmpty()
            // A missing or blank subject falls back to the no_title string resource.
            val displaySubject = data.optString("subject").nullIfBlank()
                ?: MailUtils.getApplicationInstance().getString(R.string.no_title)
            val messageDate = data.getLong("messageDate")
            val address = data.getString("address").orEmpty()
            val sync = data.getString("sync").orEmpty()
            // The first argument is always 0 and the last is always DEFAULT_FLAG; the rest map
            // one-to-one from the payload.
            return MessageIdentity(
                0,
                type,
                userid,
                folderId,
                tag,
                mailId,
                displaySubject,
                messageDate,
                address,
                sync,
                DEFAULT_FLAG
            )
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Data messages without a "message" entry are ignored silently.
        val message = remoteMessage.data["message"] ?: return
        try {
            val json = JSONObject(message)
            val token = json.getString("token")
            if (!PushRegistrar.INSTANCE_LAZY.value.isTokenValid(token)) {
                logDebug(TAG, "[Push] invalid token:=${token.maskString()}")
                return
            }

            if (json.has("version")) {
                logDebug(TAG, "[Push] deprecated push=${json.toString(2)}")
                return
            }

            // Parse failures are logged here and turn into null, which returns early, so a
            // malformed payload never reaches the outer catch.
            val pushMessage = try {
                parseMessage(json)
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    logDebug("extension", "tryOrNull ${e.localizedMessage}")
                } else {
                    logError("extension", "tryOrNull", e)
                }
                null
            } ?: return

            // The account is looked up by the parsed daumId with the fixed selector 2; a null
            // result ends processing.
            val mailAccount = MailUtils.getAccountManager().getAccountByUserid(
                2,
                pushMessage.daumId
            )
            if (mailAccount == null) {
                logDebug(TAG, "[Push] invalid account=${pushMessage.daumId}")
                return
            }

            if (mailAccount.isManyAuthenticationFailed) {
                logDebug(TAG, "[Push] authentication failed account=${pushMessage.daumId}")
                return
            }

            // The duplicate check depends on the type. MAIL pushes use hasPushMessage keyed by
            // daumId, tag and mailId. Other types count PUSH_MESSAGE rows matching daumid,
            // message_id and address; an empty cursor counts as 0, and any count above 0 marks a
            // duplicate.
            val isDuplicatedMessage = if (pushMessage.type == "MAIL") {
                MailDao.SEVENTH_INSTANCE.hasPushMessage(
                    this,
                    pushMessage.daumId,
                    pushMessage.tag,
                    pushMessage.mailId
                )
            } else {
                MailDao.SEVENTH_INSTANCE.query(
                    MailDao.SEVENTH_INSTANCE.getWritableDatabase(this),
                    "PUSH_MESSAGE",
                    arrayOf("count(_id)"),
                    "daumid=? and message_id=? and address=?",
                    arrayOf(
                        pushMessage.daumId,
                        pushMessage.tag,
                        pushMessage.address
                    ),
                    null
                ).use { cursor ->
                    if (cursor.moveToFirst()) cursor.getInt(0) else 0
                } > 0
            }
            if (isDuplicatedMessage) {
                logDebug(TAG, "[Push] duplication push=${pushMessage}")
                return
            }

            // 속도 측정을 위한 로그
            if (!MailApplication.debugForceLog) {
                // Date.getTime is epoch milliseconds whatever the Calendar zone is. So
                // receivedTime is now minus the FCM send time: a push sent at 10,000 and handled
                // at 10,400 logs 400.
                val receivedTime = Calendar.getInstance(
                    TimeZone.getTimeZone("GMT+9:00")
                ).time.time - remoteMessage.sentTime
                // sendGap is the server's delay between the mail's date and FCM sending. For
                // example, messageDate 5,000 and sentTime 7,000 give 2,000.
                val sendGap = remoteMessage.sentTime - pushMessage.messageDate
                logPriority(
                    Log.INFO,
                    TAG,
                    "[Push] onMessageReceived " +
                            "recvTime($receivedTime), " +
                            "sentTime($sendGap)," +
                            "(${DateFormats.formatDateTime(remoteMessage.sentTime)}), " +
                            "$pushMessage "
                )
            } else {
                // This branch logs the same timings plus the FCM sender, id, priorities, ttl and
                // the full JSON payload.
                val receivedTime = Calendar.getInstance(
                    TimeZone.getTimeZone(
                        "GMT+9:00"
                    )
                ).time.time - remoteMessage.sentTime
                val sendGap = remoteMessage.sentTime - pushMessage.messageDate
                logPriority(
                    Log.INFO,
                    TAG,
                    "[Push] onMessageReceived " +
                            "recvTime($receivedTime), " +
                            "sentTime($sendGap)," +
                            "(${DateFormats.formatDateTime(remoteMessage.sentTime)}), " +
                            "$pushMessage, from:${remoteMessage.from} " +
                            "messageId:${remoteMessage.messageId} " +
                            "origPri:${remoteMessage.originalPriority} " +
                            "pri:${remoteMessage.priority} ttl:${remoteMessage.ttl} data:$json"
                )
            }

            // The row is stored before processing starts, so a redelivery of the same push is
            // caught by the duplicate check above.
            MailDao.SEVENTH_INSTANCE.insertPushMessage(this, pushMessage)
            MailBackgroundWork.processPush(mailAccount)
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                logDebug("extension", "tryOrNull ${e.localizedMessage}")
            } else {
                logError("extension", "tryOrNull", e)
            }
        }
    }

    override fun onNewToken(token: String) {
        logPriority(Log.INFO, TAG, "[Push] onNewToken [${token.maskString()}]")
        // Token callbacks go through debounceById under one fixed event id with 300L, so a burst
        // of new tokens shares a single registration event.
        AppExecutor.debounceById(
            EventType.REDUCE_TOO_MANY_FCM_TOKEN_UPDATE,
            300L
        ) {
            // Registers every account from AccountManager2 with PushRegistrar; the Completable is
            // subscribed with logging tagged onNewToken.
            app.mail.util.MailUtils.subscribeCompletableWithLog(PushRegistrar.INSTANCE_LAZY.value.register(account.AccountManager2.instance.accounts), "onNewToken")
        }
    }
}
