/*
 * Handles broadcasts from mail notifications. onReceive reads the action and account id and passes
 * them to handleAction, which either marks a message read, deletes it, or just dismisses the
 * notification; a sync notification can also be cancelled by id. The read, delete and dismiss
 * paths end in updateNotificationState, which cancels the account's new-mail notification and then
 * clears push history or saves the current notification point. Any failure is caught in onReceive,
 * logged and shown as a short toast.
 */
package net.daum.android.mail.notification.receiver;

import android.widget.Toast;
import app.folder.AppUtils;
import app.ui.Logger2;
import app.folder.RxHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import colorspace.MultiTypeHandler;

import app.command.MessageCommands;

import util.MailUtils;


import app.dao.MailDao;
import app.dao.MessageDao;
import app.dao.DatabaseHelper;

import java.util.Collections;
import java.util.regex.Pattern;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;




import account.AccountManager2;

import mail.sync4.MailHelper;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationReceiver";
    public static final int defaultNotiId = 0;

    public static void updateNotificationState(Context context, long accountId, Intent intent) {
        // A failed cancel is logged but not rethrown, so the push history and notification point
        // updates below still run.
        try {
            Logger2.printLog(Log.INFO, TAG, "Noti process cancel accountId=" + accountId);

            Pattern pattern = AccountManager2.EMAIL_PLUS_PATTERN;
            MailUtils.cancelNewMailNotification(AccountManager2.getInstance().getAccountById(accountId));
        } catch (Throwable e) {
            Logger2.writeCrashReport(TAG, "Notification cancel fail", e);
        }

        final boolean hasType = intent.hasExtra("type");
        final boolean hasMaxId = intent.hasExtra("maxId");
        // Both extras must be present. Otherwise the account's current notification message is
        // saved instead.
        if(hasType && hasMaxId) {
            long maxId = intent.getLongExtra("maxId", 0L);
            String type = intent.getStringExtra("type");
            MailDao.pushDao.deletePushMessages(context, type, maxId);
            Logger2.printLog(Log.INFO, TAG, "Noti process remove push history:" + maxId + " KEY_TYPE:" + type);
        } else {
            // -2 is the value onReceive uses when the intent has no accountId extra.
            if(accountId != -2L) {
                Pattern pattern = AccountManager2.EMAIL_PLUS_PATTERN;
                Account account = AccountManager2.getInstance().getAccountById(accountId);
                if(account != null) {
                    account.saveCurrentNotiMessage(context);
                    Logger2.printLog(Log.INFO, TAG, "Noti process update current noti point accountId:" + accountId + " getCurrentNotiPoint:" + account.getSettings().getCurrentNotiPoint());
                }
            }
        }
    }

    /**
     * Actions that match none of the four strings do nothing.
     */
    public static void handleAction(
            final Context context, String action, long accountId, Intent intent) {
        if (TextUtils.equals("net.daum.android.mail.notification.MAIL_NOTIFICATION_DELETE", action)) {
            Logger2.printLog(Log.INFO, TAG, "SERVICE_NOTIFICATION_DELETE");
            
            updateNotificationState(context, accountId, intent);

        } else if (TextUtils.equals("net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_READ", action)) {
            Logger2.printLog(Log.INFO, TAG, "NOTIFICATION_ACTION_READ");

            long messageId = intent.getLongExtra("messageId", 0L);
            // Runs before the command below starts, so the unread check reads the message's seen
            // flag as it was before this action.
            decreaseUnreadCount(accountId, messageId, context);
            
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            SMessage message = MessageDao.INSTANCE.queryMessageById(messageId, db);
            // A missing message or folder is only logged, but the notification state is still
            // updated below.
            if (message == null) {
                Logger2.error(TAG, "no message messageId=" + messageId);
            } else if (MailDao.folderDao.getFolderById(message.getFolderId(), db) == null) {
                Logger2.error(TAG, "no folder messageId=" + message.getFolderId());
            } else {
                RxHelper.INSTANCE.subscribeSingle(
                        MessageCommands.loadMessages(context, Collections.singletonList(message), true, false),
                        new MultiTypeHandler(12), new MultiTypeHandler(13));
            }

            updateNotificationState(context, accountId, intent);

        } else if (TextUtils.equals("net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_DELETE", action)) {
            Logger2.printLog(Log.INFO, TAG, "NOTIFICATION_ACTION_DELETE");

            // A missing messageId extra becomes 0, which is then looked up like any other id.
            long messageId = intent.getLongExtra("messageId", 0L);
            decreaseUnreadCount(accountId, messageId, context);

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            SMessage message = MessageDao.INSTANCE.queryMessageById(messageId, db);
            if (message == null) {
                Logger2.error(TAG, "no message messageId=" + messageId);
            } else if (MailDao.folderDao.getFolderById(message.getFolderId(), db) == null) {
                Logger2.error(TAG, "no folder messageId=" + message.getFolderId());
            } else {
                RxHelper.INSTANCE.subscribeSingle(
                        MessageCommands.moveMessagesAsync(context, Collections.singletonList(message), false, false),
                        new MultiTypeHandler(10), new MultiTypeHandler(11));
            }

            updateNotificationState(context, accountId, intent);

        } else if ("net.daum.android.mail.notification.MAIL_NOTIFICATION_CANCEL_INTERVAL_SYNC".equals(action)) {
            // Defaults to -1 when the extra is absent, and that value is still passed on to
            // cancelNotification.
            int notificationId = intent.getIntExtra("keyNotiId", -1);
            Logger2.printLog(Log.INFO, TAG, "NOTIFICATION_CANCEL_INTERVAL_SYNC notificationId:" + notificationId);
            MailUtils.cancelNotification(notificationId);
            // The first commit then ran an account step (ui.AccountCommand(accountId)) that no file
            // holds and nothing describes; it is left out (lead's rule for unknowable steps).
        }
    }
    
    /**
     * Lowers the stored UNREAD total by one for an unseen message and refreshes the widget and
     * badge. Unknown accounts, accounts that fail isIncomingCinnamon, missing messages and already
     * seen messages are left alone.
     */
    public static void decreaseUnreadCount(long accountId, long messageId, Context context) {
        Pattern pattern = AccountManager2.EMAIL_PLUS_PATTERN;
        Account account = AccountManager2.getInstance().getAccountById(accountId);
        if (account == null || !account.isIncomingCinnamon()) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        SMessage message = MessageDao.INSTANCE.queryMessageById(messageId, db);
        if (message != null && !message.isSeen()) {
            int newCount = account.getSettings().getSpecialFolderTotalCount("UNREAD") - 1;
            // Clamped so the count never goes negative: a stored 0 gives -1, which becomes 0,
            // while a stored 5 becomes 4.
            if (newCount < 0) {
                newCount = 0;
            }
            account.getSettings().setSpecialFolderTotalCount("UNREAD", newCount);
            AppUtils.updateWidgetAndBadge(account);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // -2 marks a missing account id and is checked later in updateNotificationState.
        long accountId = intent.getLongExtra("accountId", -2L);

        try {
            handleAction(context, action, accountId, intent);
        } catch (Throwable e) {
            Logger2.writeCrashReport(TAG, "Notification Action Fail", e);
            MailHelper.makeToastFromContext(context, R.string.error_history, Toast.LENGTH_SHORT, 1).show();
        }
    }
    
}
