/*
 * Handles incoming broadcast intents by action: it shows reminder notifications, shows a toast,
 * redoes push registration, reminders and auto-login after boot, or drops the push token when this
 * app's data is cleared. The reminder path first shows the reminder cached under the account and
 * message ids. It then queries the REMINDER table for earlier reminders on the same message and
 * shows each of them. Every handled action returns early. A null intent, or an action that matches
 * no branch, falls through to the error report at the end.
 */
package net.daum.android.mail.common.receiver

import android.util.Log
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import schedule.ReminderManager
import app.dao.ReminderDao
import app.util2.ViewUtils
import mail.sync4.MailHelper
import net.daum.android.mail.MailApplication
import app.notify.MessageKey
import app.search.ui.ServiceLocator
import app.ui.Logger2
import app.media.MailBackgroundWork
import account.AccountManager2
import push.PushRegistrar

class MailBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Logs before any null check, with a placeholder name when the intent is null.
        Logger2.printLog(Log.INFO, TAG, "[receiver] " + (intent?.getAction() ?: "no_action_name"))
        if (intent != null) {
            when (intent.getAction()) {
                "net.daum.android.mail.service.REMINDER" -> {
                    // Both ids default to -1 when the extra is missing, and the cache key is built
                    // from them either way.
                    val accountId = intent.getLongExtra("accountId", -1L)
                    val messageId = intent.getLongExtra("messageId", -1L)
                    val reminderDao = ReminderDao.INSTANCE
                    val key = ReminderDao.key(accountId, messageId)
                    // A cache miss gives null. The query for older reminders below is then
                    // skipped.
                    val messageKey = reminderDao.cache.get(key) as MessageKey?
                    Logger2.printLog(Log.INFO, TAG, "[reminder] show current reminder $messageKey")
                    // The cached value goes to showReminder before the null check below, so a
                    // cache miss still reaches that call with null.
                    ReminderManager.showReminder(context, messageKey)
                    if (messageKey == null) {
                        return
                    }
                    val oldList = ArrayList<MessageKey?>()
                    val database = reminderDao.getReadableDatabase(context)
                    // Matches the same account, folder and message with remind_date strictly
                    // before the current reminder's timestamp, so the reminder just shown is not
                    // shown twice. Each condition ends with " and ", and the last five characters
                    // are cut off below.
                    val where = StringBuilder()
                    if (messageKey != null) {
                        where.append("account_id=").append(messageKey.accountId)
                        where.append(" and folder_id=").append(messageKey.mailboxId)
                        where.append(" and message_id=").append(messageKey.messageId)
                        // 현재 알람울리는 것 말고의 옛날 알람 가져오기
                        where.append(" and remind_date<").append(messageKey.timestamp)
                        where.append(" and ")
                    }
                    // 맨 마지막 and 지우기
                    if (where.isNotEmpty()) {
                        where.delete(where.length - 5, where.length)
                    }
                    Logger2.printLog(Log.DEBUG, "ReminderDAO", "getOldModelList query:$where")
                    // Rows come back newest first because of "remind_date desc". No selection args
                    // are passed, since the values are numbers concatenated into the clause.
                    val cursor = reminderDao.query(database, "REMINDER", ReminderDao.columns, where.toString(), null, "remind_date desc")
                    // The cursor is closed in finally even when reading a row throws.
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                oldList.add(ReminderDao.fromCursor(cursor))
                            } while (cursor.moveToNext())
                        }
                    } finally {
                        cursor.close()
                    }
                    // Each older reminder gets its own showReminder call, after the current one.
                    for (oldKey in oldList) {
                        Logger2.printLog(Log.INFO, TAG, "[reminder] show old-reminder $oldKey")
                        ReminderManager.showReminder(context, oldKey)
                    }
                    return
                }
                "net.daum.android.mail.service.TOAST" -> {
                    // The toast only appears when EXTRA_TEXT carries a string. Without one, the
                    // action is still consumed and nothing is reported.
                    val message = intent.getStringExtra(Intent.EXTRA_TEXT)
                    if (message != null) {
                        MailHelper.makeToast(message).show()
                    }
                    return
                }
                "android.intent.action.BOOT_COMPLETED" -> {
                    // Registers push for every account that AccountManager2 lists, and subscribes
                    // to the returned Completable with a log label for the boot case.
                    app.mail.util.MailUtils.subscribeCompletableWithLog(PushRegistrar.INSTANCE_LAZY.value.register(AccountManager2.instance.accounts), "at boot_completed")
                    ReminderManager.initReminder(context)
                    MailBackgroundWork.scheduleAutoLogin(true)
                    // The confirmation toast shows only when debugForceLog is set.
                    if (MailApplication.debugForceLog) {
                        MailHelper.makeToast("부팅 되었습니다. 초기화 작업 시작").show()
                    }
                    return
                }
                "android.intent.action.PACKAGE_DATA_CLEARED" -> {
                    // The data is a package URI, and its scheme-specific part is the package name.
                    // For example, "package:com.example.app" gives "com.example.app".
                    val uri = intent.data ?: return
                    val packageName = uri.getSchemeSpecificPart() ?: return
                    val appPackageName = context.packageName ?: ""
                    // Kept only when the name is non-blank and equals this app's own package name,
                    // compared case-sensitively. When another package's data is cleared, the token
                    // is left alone.
                    val ownPackageName = packageName.takeIf { it.trim().length > 0 && it.equals(appPackageName, false) }
                    if (ownPackageName != null) {
                        PushRegistrar.INSTANCE_LAZY.value.removeToken("unregist_token(data_cleared)")
                    }
                    return
                }
            }
        }
        // Reached only for a null intent or an unmatched action, because every handled branch
        // returns.
        Logger2.reportError(ViewUtils.concat2("not support event ", intent?.getAction()), IllegalArgumentException(ViewUtils.concat2("not support action : ", intent?.getAction())))
    }

    companion object {
        private const val TAG: String = "MailBroadcastReceiver"
    }
}
