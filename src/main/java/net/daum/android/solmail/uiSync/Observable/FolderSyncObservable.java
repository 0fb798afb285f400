/*
 * Synchronizes one mail folder for an account. It first syncs history silently, then resolves the
 * folder from the sync model: by its stored id, or by its type class when the id is zero. It
 * downloads messages while holding the shared lock; if no folder is found, it sends the subscriber
 * a 515 message carrying an invalid-folder SyncError. Afterwards it may raise a new-mail
 * notification and moves the account's notification point. isLimitImapDownload resolves the folder
 * the same way so that drafts escape the download limit.
 */
package net.daum.android.solmail.uiSync.Observable;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.mail.MessagingException;

import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.ThreadMessageDAO;
import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.DraftsFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAttachFolder;
import net.daum.android.solmail.model.folder.daum.DaumImportantFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.notification.MessageNotifier;
import net.daum.android.solmail.sync.imap.SyncModel;
import net.daum.android.solmail.uiSync.SyncError;
import net.daum.android.solmail.uiSync.SyncHandlerParam;
import net.daum.android.solmail.uiSync.manager.UISyncManager;
import net.daum.android.solmail.uiSync.manager.model.FolderSyncModel;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SFolderUtils;

import rx.Subscriber;

public class FolderSyncObservable extends SyncObservable<Message> {
    List<SMessage> pendingMessages = new ArrayList<>();

    public FolderSyncObservable(Context context, Account account, SyncHandlerParam param, ReentrantReadWriteLock lock) {
        super(context, account, param, lock);
    }

    @Override
    public void sync(Subscriber<? super Message> subscriber) throws MessagingException, HistoryException {
        try {
            // A cancel seen after the history sync returns at once, so the folder download,
            // notification and notification-point update are all skipped; the finally block still
            // logs the end.
            syncer.syncHistorySilently(lock);
            if (isCanceled()) return;
            SyncModel model = param.getModel();
            LogUtils.i("SyncObservable", "FolderSyncObservable start " + getOwnerInfo() + " folder:" + model.getFolderId());
            SFolder folder = null;
            // A zero id means the folder has no stored row, so it is found by the class that
            // SFolderFactory maps from the model's folder type.
            if (model.getFolderId() != 0){
                folder = FolderDAO.getInstance().getFolder(context, model.getFolderId());
            }
            else {
                folder = SFolderUtils.getFolder(context, account, model.getFolderId(), SFolderFactory.getFolderClass(model
                        .getFolderType()));
            }
            if (folder != null) {
                SFolder targetFolder = folder;
                // The folder is copied into an effectively final local so the lambda can capture
                // it; lockPrcess runs the download with the lock that this observable shares.
                CommonUtils.lockPrcess(lock, () -> syncFolderMessages(targetFolder, model));
            } else {
                LogUtils.e("SyncObservable", "[event] FolderSyncObservable " + getOwnerInfo() + " folder info is null");
                // The request's own bundle is attached so the receiver can tell which request the
                // SYNC_FOLDER_INVALID error belongs to.
                Message message = Message.obtain();
                message.what = 515;
                message.obj = new SyncError(SyncError.Code.SYNC_FOLDER_INVALID, null);
                message.setData(param.getParam());
                SyncObservable.sendMessage(subscriber, param, message);
            }
            // New-mail notification is raised here only when the model asks for it and the account
            // is not a Daum account.
            if (model.isNotifyNewMail() && !account.isDaum()) {
                LogUtils.w("SyncObservable", "FolderSyncObservable " + getOwnerInfo() + " notify");
                MessageNotifier.notifyNewMessage(context, account);
            }
            updateNotiPoint();
        } finally {
            LogUtils.i("SyncObservable", "FolderSyncObservable end " + getOwnerInfo());
        }
    }

    /**
     * Downloads requestCount messages from startIndex; requestCount defaults to 20 when the model
     * gives zero or less. Thread-view folders get extra rounds if they have a stored id or are one
     * of the three Daum virtual folder types. In each round the first 40 list entries are read;
     * when fewer than 20 messages come back and the thread count differs from the previous round,
     * requestCount grows by 20 and the download is repeated. The return value of null exists only
     * to fit the lockPrcess lambda.
     */
    private Object syncFolderMessages(SFolder folder, SyncModel model) throws HistoryException, MessagingException {
        LogUtils.d("SyncObservable", String.format("FolderSyncObservable " + getOwnerInfo() + " syncAndDownloadMessages s folder:%s [%s] start:%s " +
                        "count:%s",
                folder.getName(), folder.getClass().getSimpleName(), model.getStartIndex(), model.getRequestCount()));
        int requestCount = model.getRequestCount() > 0 ? model.getRequestCount() : 20;
        syncer.syncAndDownloadMessages(folder, model.getStartIndex(), requestCount);
        if (folder.isThreadView()
                && (folder.getId() != 0 || folder instanceof DaumUnreadFolder || folder instanceof DaumAttachFolder
                || folder instanceof DaumImportantFolder)) {
            int retryCount = 10;
            int lastResult = 0;
            // Keep widening the request while the thread count still changes and the list is short
            while (true) {
                List<SMessage> result2 = UISyncManager.getInstance().getMessageList(context, new FolderSyncModel(folder, 0, 40, false), account);
                int resultCount = result2 != null ? ThreadMessageDAO.getThreadCount(result2) : 0;

                // Reduces to: list present, shorter than 20, and thread count changed. Example: 12
                // messages in 5 threads against lastResult 0 sends a request for 40; if the next
                // read still gives 5 threads, the loop stops. With the 10-round cap, a start of 20
                // reaches at most 220.
                if ((result2 == null || resultCount != lastResult) && result2 != null && result2.size() < 20) {
                    lastResult = ThreadMessageDAO.getThreadCount(result2);
                    requestCount += 20;
                    LogUtils.d("SyncObservable", "FolderSyncObservable retry start:" + model.getStartIndex() + " size:" + requestCount);
                    syncer.syncAndDownloadMessages(folder, model.getStartIndex(), requestCount);
                    retryCount--;
                    if (retryCount <= 0) break;
                } else {
                    break;
                }
            }
        }
        LogUtils.d("SyncObservable", String.format("FolderSyncObservable " + getOwnerInfo() + " syncAndDownloadMessages e folder:[%s] %s", folder.getName(),
                folder.getClass().getName()));
        return null;
    }

    /**
     * Saves the received date of the account's newest non-trash message as the current
     * notification point; with no such message the point is left unchanged.
     */
    protected void updateNotiPoint() {
        SMessage message = MessageDAO.getInstance().getLastestMessageByAccountExceptTrash(context, account.getId());
        if(message != null) {
            LogUtils.i("MailSyncHandler", "[noti imap/pop] set old message point:" + LogUtils.getMaskedEmail(account.getEmail()) + " msg:"
                    + LogUtils.getMaskedString(message.getDisplaySubject()) + " date:" +
                    message.getReceivedDate());
            account.getSettings().setCurrentNotiPoint(message.getReceivedDate());
        }
    }

    /**
     * Repeats the folder lookup from sync, because only the folder's class decides whether the
     * base class's limit applies.
     */
    @Override
    protected boolean isLimitImapDownload() {
        SyncModel model = param.getModel();
        SFolder folder = null;
        if (model.getFolderId() != 0){
            folder = FolderDAO.getInstance().getFolder(context, model.getFolderId());
        }
        else {
            folder = SFolderUtils.getFolder(context, account, model.getFolderId(), SFolderFactory.getFolderClass(model
                    .getFolderType()));
        }
        if(folder != null && folder instanceof DraftsFolder){
            // 드래프트 영역이면 제한하지 않는다.
            return false;
        }
        return super.isLimitImapDownload();
    }
}
