/*
 * Adapts a folder-create listener into a sync result callback that forwards both outcomes to it.
 * On failure, it first deletes the folder's local row by the folder's id.
 */
package app.command;

import android.app.Activity;

import app.base.BaseAppCompatActivity;
import app.dao.MailDao;

import dialog.FolderCreateListener;

import mail.sync2.SyncResultCallback;

import net.daum.android.mail.legacy.model.folder.base.SFolder;

public final class FolderCompletionCallback implements SyncResultCallback {
    public final SyncResultCallback delegate;
    public final Activity activity;
    public final SFolder folder;

    public FolderCompletionCallback(FolderCreateListener folderCreateListener, BaseAppCompatActivity baseAppCompatActivity, SFolder sFolder) {
        this.delegate = folderCreateListener;
        this.activity = baseAppCompatActivity;
        this.folder = sFolder;
    }

    @Override // mail.sync2.SyncResultCallback
    public final void onDone() {
        SyncResultCallback syncResultCallback = this.delegate;
        // delegate may be null; a successful result is then absorbed without any further action.
        if (syncResultCallback != null) {
            syncResultCallback.onDone();
        }
    }

    @Override // mail.sync2.SyncResultCallback
    public final void onFailure(long errorCode, Throwable throwable) {
        // Runs before the delegate hears of the failure, so the listener is notified only after
        // the folder record is removed; folder must be non-null here.
        MailDao.FOURTH_INSTANCE.deleteFolder(this.activity, this.folder.getId());
        SyncResultCallback syncResultCallback = this.delegate;
        if (syncResultCallback != null) {
            syncResultCallback.onFailure(errorCode, throwable);
        }
    }
}
