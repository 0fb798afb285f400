/*
 * Syncs one folder's messages for an account from the folder id, type, start index and count
 * carried by the handler's SyncEvent. It first replays history silently and stops if the manager
 * is missing or canceled. It resolves the folder, reports an invalid folder through a local event,
 * and syncs the requested range. For thread-view folders it widens the range until enough entries
 * load. Start and end are logged in a finally block that runs on every exit.
 */
package app.sync;

import android.util.Log;
import android.content.Context;
import android.os.Message;

import app.cinnamon.inline.SyncHandlerParam;
import app.dao.MailDao;
import app.dao.ThreadMessageDao;
import app.folder.MailTextUtils;
import app.folder2.SFolderFactory;
import io.reactivex.ObservableEmitter;
import app.mail.sync.UISyncManager;
import app.mail.util2.MailUtils;
import app.sync.request.SyncEvent;
import app.ui.Logger2;

import mail.sync.SyncError;
import mail.sync.SyncResultCode;
import mail.sync3.AbstractSyncManager;
import mail.sync3.SyncManager;

import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumAttachFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumImportantFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder;

import v4.AdRenderer;

import java.util.List;

public final class FolderSync extends SyncObservable {
    @Override // app.sync.SyncObservable
    public final void startSyncManager(ObservableEmitter<android.os.Message> syncCallback) {
        Message message;
        SyncHandlerParam syncHandlerParam = this.listener;
        try {
            SyncEvent syncEvent = syncHandlerParam.info;
            Logger2.printLog(Log.INFO, "FolderSyncObservable", "FolderSyncObservable start " + getAccountTag() + " folder:" + syncEvent.folderId);
            // History replay is skipped without a manager, but the locked check below still
            // returns early in that case.
            if (this.syncManager != null) {
                this.syncManager.syncHistorySilently();
            }
            boolean canceled;
            // The manager is re-read and checked for cancellation under this object's lock.
            synchronized (this) {
                SyncManager syncManager = this.syncManager;
                if (syncManager == null) {
                    return;
                }
                canceled = ((AbstractSyncManager) syncManager).isCanceled();
            }
            if (canceled) {
                return;
            }
            long folderId = syncEvent.folderId;
            Account account = this.account;
            Context context = this.context;
            // A nonzero id is looked up directly; id 0 is resolved from the account and the folder
            // class mapped from the event's folder type.
            SFolder sFolder = folderId != 0 ? MailDao.FOURTH_INSTANCE.getFolder(context, folderId) : MailUtils.getFolder(context, account, folderId, SFolderFactory.classFor(syncEvent.folderType));
            if (sFolder == null) {
                Logger2.error("FolderSyncObservable", "[event] FolderSyncObservable " + getAccountTag() + " folder info is null");
                // An unresolved folder is reported as a message with what 515, a
                // SYNC_FOLDER_INVALID error and the handler's param bundle.
                message = Message.obtain();
                message.what = 515;
                message.obj = new SyncError(SyncResultCode.SYNC_FOLDER_INVALID, null);
                message.setData(syncHandlerParam.param);
                sendLocalEvent(syncCallback, syncHandlerParam, message);
                return;
            }
            Logger2.printLog(Log.DEBUG, "FolderSyncObservable", MailTextUtils.formatWithLocale("FolderSyncObservable " + getAccountTag() + " syncAndDownloadMessages s folder:%s [%s] start:%s count:%s", sFolder.getName(), sFolder.getClass().getSimpleName(), Integer.valueOf(syncEvent.startIndex), Integer.valueOf(syncEvent.requestMessageCount)));
            int requestCount = syncEvent.requestMessageCount;
            // A zero or negative count falls back to 20, so a request for 0 syncs 20 messages.
            if (requestCount <= 0) {
                requestCount = 20;
            }
            this.syncManager.syncRange(syncEvent.startIndex, requestCount, sFolder);
            // Widening applies only to thread-view folders with a real id or to the unread,
            // attachment and important folders.
            if (sFolder.isThreadView() && (sFolder.getId() != 0 || (sFolder instanceof DaumUnreadFolder) || (sFolder instanceof DaumAttachFolder) || (sFolder instanceof DaumImportantFolder))) {
                int lastCount = 0;
                // Widen the range until enough threads are loaded or a retry brings nothing new
                for (int retries = 10; retries > 0; retries--) {
                    List messageList = UISyncManager.loadMessageList(context, new AdRenderer(sFolder, 0, 40, false), account);
                    // Stops when the list is null, has at least 20 entries, or its message count
                    // equals the previous pass. For example, counts of 12 and then 12 stop on the
                    // second pass, and a first count of 0 stops at once.
                    if (messageList != null && ThreadMessageDao.countMessages(messageList) == lastCount || (messageList == null || messageList.size() >= 20)) {
                        break;
                    }
                    // Remembers this pass's count so the next pass can tell whether the wider
                    // range added anything.
                    lastCount = ThreadMessageDao.countMessages(messageList);
                    requestCount += 20;
                    Logger2.printLog(Log.DEBUG, "FolderSyncObservable", "FolderSyncObservable retry start:" + syncEvent.startIndex + " size:" + requestCount);
                    this.syncManager.syncRange(syncEvent.startIndex, requestCount, sFolder);
                }
            }
            Logger2.printLog(Log.DEBUG, "FolderSyncObservable", MailTextUtils.formatWithLocale("FolderSyncObservable " + getAccountTag() + " syncAndDownloadMessages e folder:[%s] %s", sFolder.getName(), sFolder.getClass().getName()));
        } finally {
            // Always logged, including after the invalid-folder event and the cancel returns.
            Logger2.printLog(Log.INFO, "FolderSyncObservable", "FolderSyncObservable end " + getAccountTag());
        }
    }

    public FolderSync(Context context, Account account, SyncHandlerParam syncHandlerParam) {
        super(context, account, syncHandlerParam);
    }
}
