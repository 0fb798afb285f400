package mail.sync3;

import java.util.ArrayList;
import java.util.List;

import app.folder.FolderTypes;
import app.folder.sync.CinnamonSyncManager;
import app.ui.Logger2;
import app.ui.Provider;
import cinnamon.api.CinnamonMailApi;

import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMailList;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.daum.DaumAttachFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;

/**
 * One page of a folder's message list. Kind 0 reads the stored page (from, count) in the
 * manager's sort order; kind 1 syncs the page from the server for a Cinnamon manager: the list
 * is merged with the stored rows and the new messages are stored as "receiving" (their download
 * runs afterwards, in syncRange).
 */
public final class SyncFolderTask implements Provider {
    public final AbstractSyncManager manager;
    public final SFolder folder;
    public final int from;
    public final int count;
    public final int kind;

    public SyncFolderTask(AbstractSyncManager manager, SFolder folder, int from, int count, int kind) {
        this.manager = manager;
        this.folder = folder;
        this.from = from;
        this.count = count;
        this.kind = kind;
    }

    public Object execute() {
        return get();
    }

    @Override
    public Object get() {
        if (kind == 0) {
            return manager.getClientMessages(from, count, folder);
        }
        CinnamonSyncManager cinnamon = (CinnamonSyncManager) manager;
        CinnamonMailList response = CinnamonMailApi.INSTANCE.getMailList(manager.account, folder.getFolderId(), from, count);
        if (response.getTotal() > 0 && response.getMails() != null && !response.getMails().isEmpty()) {
            if (FolderTypes.INSTANCE.isSystemFolderId(folder.getFolderId())) {
                cinnamon.updateFolderTotalCount(folder, response.getTotal());
            }
            // null when the sync was cancelled: nothing is stored then
            List<SMessage> inserts = cinnamon.updateOrDeleteAndReturnInserts(folder, response.getMails(), from, count);
            if (inserts != null) {
                for (SMessage message : inserts) {
                    if (manager.isCanceled()) {
                        break;
                    }
                    message.setAccountId(manager.account.getId());
                    if (folder instanceof DaumAttachFolder) {
                        message.setAttachmentCount(1);
                    }
                    // headers not downloaded yet; the download writes the real Received-SPF
                    message.setReceivedSpf("receiving");
                    try {
                        AbstractSyncManager.insertMessage(manager.context, manager.account, message);
                    } catch (Exception e) {
                        Logger2.error("SyncFolderTask", "insert mailId=" + message.getMailId(), e);
                    }
                }
            }
        } else {
            cinnamon.updateOrDeleteAndReturnInserts(folder, new ArrayList<>(), from, count);
            if (FolderTypes.INSTANCE.isSystemFolderId(folder.getFolderId())) {
                cinnamon.updateFolderTotalCount(folder, 0);
            }
        }
        return null;
    }
}
