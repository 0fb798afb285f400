/*
 * Refreshes the folder shown by a home-screen widget. It syncs history silently, then maps the
 * widget's folder id to a folder. If the account's settings exclude that folder, it posts a
 * not-allowed toast and stops. Otherwise it syncs the folder list, resolves the folder again and
 * downloads its first 20 messages under the shared lock. Cancelling posts a widget refresh to the
 * application handler.
 */
package net.daum.android.solmail.uiSync.Observable;

import android.content.Context;
import android.os.Message;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.mail.MessagingException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.appwidget.WidgetUtils;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.uiSync.SyncHandlerParam;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.MailToast;

import rx.Subscriber;

public class WidgetSyncObservable extends SyncObservable<Message> {

    public WidgetSyncObservable(Context context, Account account, SyncHandlerParam param, ReentrantReadWriteLock lock) {
        super(context, account, param, lock);
    }

    /**
     * Ids 100000 and 100001 are refused for non-Daum accounts: the widget is refreshed and a
     * MessagingException is thrown, which ends sync. Id 100002 means the inbox, and any other id
     * goes through WidgetUtils. An unknown folder falls back to the inbox, which can itself be
     * null. accountId is used only for the widget refresh.
     */
    private SFolder resolveWidgetFolder(long accountId, long folderId) throws MessagingException {
        SFolder folder = null;
        // virtual folders can only be synced for Daum accounts
        if(!account.isDaum() && (folderId == 100000L || folderId == 100001L)){
            WidgetUtils.widgetUpdate(context, accountId);
            throw new MessagingException("we cannot sync virtual folder folderId:"+folderId);
        }
        if(folderId == 100002L){
            // default inbox
            folder = FolderDAO.getInstance().getFolder(context, account.getId(), InboxFolder.class);
        } else {
            long dbFolderId = folderId;
            folder = WidgetUtils.getFolderForWidget(context, account, dbFolderId);
        }

        if(folder == null){
            // 폴더가 없다면 default folder 로 치환
            folder = FolderDAO.getInstance().getFolder(context, account.getId(), InboxFolder.class);
            LogUtils.e("no folder folderId:"+folderId);
        }
        return folder;
    }

    @Override
    public void sync(Subscriber<? super Message> subscriber) throws MessagingException, HistoryException {
        try {
            LogUtils.i("SyncObservable", "WidgetSyncObservable start " + getOwnerInfo());
            long folderId = param.getModel().getFolderId();
            long accountId = param.getModel().getAccountId();
            if(syncer != null) {
                syncer.syncHistorySilently(lock);
                if(isCanceled()) return;

                // A MessagingException from the virtual-folder check leaves sync here; only the
                // finally log still runs.
                SFolder folder = resolveWidgetFolder(accountId, folderId);
                if(folder != null && !account.getSettings().useSyncFolder(folder)){
                    MailApplication.getInstance().getApplicationHandler().post(()->updateAccountCount());
                    return;
                }
                syncer.syncFolder(account, lock);

                if(isCanceled()) return;
                // The folder is resolved again after syncFolder so the lookup sees the folder rows
                // that syncFolder stored.
                SFolder folder2 = resolveWidgetFolder(accountId, folderId);
                if(folder2 != null) {
                    LogUtils.i("SyncObservable", "WidgetSyncObservable at " + LogUtils.getMaskedEmail(account.getEmail()) + "/" + folder2.getDisplayName()
                            + " ID:" + folder2.getId() + " requestID:"
                            + folderId);
                    CommonUtils.lockPrcess(lock, () -> syncWidgetFolder(folder2));
                } else {
                    LogUtils.i("SyncObservable", "WidgetSyncObservable fail because of folder is empty " + LogUtils.getMaskedEmail(account.getEmail())
                            + "/ requestID:" + folderId);
                }
            }
        } finally {
            LogUtils.i("SyncObservable", "WidgetSyncObservable finish " + getOwnerInfo());
        }
    }

    /**
     * Shows the refresh-not-allowed toast; sync posts it to the application handler instead of
     * calling it from the sync thread.
     */
    private static void updateAccountCount() {
        MailToast.makeText(R.string.widget_refresh_fail_cause_by_not_allowed).show();
    }

    private Object syncWidgetFolder(SFolder folder) throws HistoryException, MessagingException {
        // The sync setting is checked again on the re-resolved folder, which can differ from the
        // first lookup; only allowed folders get messages 0 to 19 downloaded.
        if(account.getSettings().useSyncFolder(folder)){
            syncer.syncMessages(folder, 0, 20);
        } else {
            LogUtils.i("SyncObservable", "WidgetSyncObservable ignore folder");
            MailApplication.getInstance().getApplicationHandler().post(()->scheduleCountUpdate());
        }
        return null;
    }

    /**
     * Shows the same refresh-not-allowed toast as updateAccountCount; syncWidgetFolder posts it to
     * the application handler.
     */
    private static void scheduleCountUpdate() {
        MailToast.makeText(R.string.widget_refresh_fail_cause_by_not_allowed).show();
    }

    @Override
    public synchronized void setCanceled() {
        super.setCanceled();
        // The widget refresh is posted to the application handler, so it runs there rather than on
        // the thread that cancels.
        MailApplication.getInstance().getApplicationHandler().post(()->needsWakeLock());
    }

    /**
     * When the model carries an account count, the refresh is called with -1L instead of an
     * account id; otherwise only this account's widget is refreshed.
     */
    private void needsWakeLock() {
        if(param.getModel().getAccountCount() != null) {
            WidgetUtils.widgetUpdate(context, -1L);
        } else {
            WidgetUtils.widgetUpdate(context, account.getId());
        }
    }
}
