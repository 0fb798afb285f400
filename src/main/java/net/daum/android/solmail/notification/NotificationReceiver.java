package net.daum.android.solmail.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.helper.MoveMessageHelper;
import net.daum.android.solmail.db.DatabaseHelper;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.HistoryDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.PushMessageDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SHistory;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.widget.MailToast;

/**
 * 새메일 알림 큰배너의 Action Event가 발생할 경우 처리하는 Receiver
 *
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Handles the action buttons and dismissal of the big new-mail banner. A failed action is only
     * reported, and the notification is still cancelled and the push or noti-point bookkeeping
     * below still runs.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // -2 means no account was given. It is checked below to skip saving the noti point.
        // Intents without the extra, such as the confirm-mail delete intent, reach the cancel call
        // with -2.
        final long accountId = intent.getLongExtra("accountId", -2L);
        final long messageId = intent.getLongExtra("messageId", 0L);

        LogUtils.d("NotificationReceiver", String.format("NotificationReceiver %s (%d, %d)", action, accountId, messageId));

        // The explicit exceptions for a missing message or folder land here. They produce a crash
        // report and an error toast, and nothing is moved or marked.
        try {
            if (TextUtils.equals("net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_DELETE", action)) {
                LogUtils.i("NotificationReceiver", "NOTIFICATION_ACTION_DELETE");
                // Must run before the message is marked seen, because decrementUnreadCount only
                // subtracts for a message that is still unseen.
                decrementUnreadCount(context, accountId, messageId);

                SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
                final SMessage message = MessageDAO.getInstance().getMessage(db, messageId);
                if (null == message) {
                    throw new Exception("No message : " + messageId);
                }
                SFolder folder = FolderDAO.getInstance().getFolder(db, message.getFolderId());
                if (null == folder) {
                    throw new Exception("No folder : " + message.getFolderId());
                }

                // Lookups run here so failures reach the toast. The move itself goes to the thread
                // pool, off the receiver's thread.
                MailThreadPool.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        moveToTrash(message, context);
                    }
                });

            } else if (TextUtils.equals("net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_READ", action)) {
                LogUtils.i("NotificationReceiver", "NOTIFICATION_ACTION_READ");
                // Same order rule as the delete branch: it must run before setSeen and updateSeen
                // below, or the UNREAD total would not change.
                decrementUnreadCount(context, accountId, messageId);

                SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
                SMessage message = MessageDAO.getInstance().getMessage(db, messageId);
                if (null == message) {
                    throw new Exception("No message : " + messageId);
                }
                SFolder folder = FolderDAO.getInstance().getFolder(db, message.getFolderId());
                if (null == folder) {
                    throw new Exception("No folder : " + message.getFolderId());
                }
                message.setSeen(true);
                MessageDAO.getInstance().updateSeen(db, message);
                // Keeps the local folder count in step with the seen flag just written.
                folder.setUnreadCount(folder.getUnreadCount() - 1);
                FolderDAO.getInstance().updateUnreadCount(db, folder);

                final Account account = AccountManager.getInstance().getAccount(message.getAccountId());
                SHistory history = null;
                // Cinnamon accounts record the server mail id in the history entry. Other accounts
                // record null.
                if (account.isIncomingCinnamon()) {
                    history = new SHistory(folder, messageId, message.getMailId(), 3);
                } else {
                    history = new SHistory(folder, messageId, null, 3);
                }
                // The history row is written before the sync is queued, so the sync can pick it
                // up.
                HistoryDAO.getInstance().insertHistory(db, history);
                MailThreadPool.getPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        requestHistorySync2(account);
                    }
                });
            } else if ("net.daum.android.mail.notification.MAIL_NOTIFICATION_DELETE".equals(action)) {
                // 서비스 알림 제거는 특별히 처리할 내용은 없음. 로그만 남기자
                LogUtils.i("NotificationReceiver", "SERVICE_NOTIFICATION_DELETE");
            }
        } catch (Throwable e) {
            LogUtils.makeCrashReport("NotificationReceiver", "Notification Action Fail", e);
            MailToast.makeText(context, R.string.error_history, Toast.LENGTH_SHORT, 1).show();
        }

        // Kept in its own try so the drawer notification is removed even when the action above
        // failed.
        try {
            MessageNotifier.cancel(context, accountId); // notification drawer에 걸린 알림 제거
        } catch (Throwable e) {
            LogUtils.makeCrashReport("NotificationReceiver", "Notification cancel fail", e);
        }

        // Intents that carry type and maxId, as set by the confirm-mail item, clear stored push
        // messages via deleteAll. Any other intent with a known account stores its current noti
        // point instead.
        if (intent.hasExtra("type") && intent.hasExtra("maxId")) {
            long maxId = intent.getLongExtra("maxId", 0L);
            String type = intent.getStringExtra("type");
            PushMessageDAO.getInstance().deleteAll(context, type, maxId);
            LogUtils.i("NotificationReceiver", "Noti process remove push history:" + maxId + " KEY_TYPE:" + type);
        } else {
            if (accountId != -2L) {
                Account account = AccountManager.getInstance().getAccount(accountId);
                if (account != null) {
                    account.saveCurrentNotiMessage(context);
                    LogUtils.i("NotificationReceiver",
                            "Noti process update current noti point accountId:" + accountId
                                    + " getCurrentNotiPoint:"
                                    + account.getSettings().getCurrentNotiPoint());
                }
            }
        }
    }

    /**
     * Only Daum accounts keep the cached UNREAD special-folder total adjusted here. An unknown
     * account, or a missing or already seen message, leaves it unchanged. The result is floored at
     * 0: a total of 0 becomes -1 and is stored as 0.
     */
    private static void decrementUnreadCount(Context context, long accountId, long messageId) {
        Account account = AccountManager.getInstance().getAccount(accountId);
        if (account == null) {
            return;
        }

        // 새메일 알림 큰배너에서 unread 값 보정 (local 변경)
        if (account.isDaum()) {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            SMessage message = MessageDAO.getInstance().getMessage(db, messageId);
            if (message != null && !message.isSeen()) {
                int unreadCount = account.getSettings().getSpecialFolderTotalCount("UNREAD") - 1;
                unreadCount = unreadCount < 0 ? 0 : unreadCount;
                account.getSettings().setSpecialFolderTotalCount("UNREAD", unreadCount);
                MailApplication.getInstance().updateCount(account);
            }
        }
    }

    private static void moveToTrash(SMessage message, Context context) {
        ArrayList<SMessage> list = new ArrayList<>();
        list.add(message);

        MoveMessageHelper.move(context, TrashFolder.class, list, false, true, false, 1, null);

    }

    /**
     * Asks the sync handler to push the recorded history for this account.
     */
    private static void requestHistorySync2(Account account) {
        MailSyncHandler.getInstance().requestHistorySync(account.getId(), null);
    }

}
