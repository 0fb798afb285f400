/*
 * Callback pair for picking a folder: either a chosen SFolder or a dismissal.
 */
package app.command;

import net.daum.android.mail.legacy.model.folder.base.SFolder;

public interface FolderCallback {
    void onDismiss();

    void onFolderSelected(SFolder sFolder);
}
