/*
 * Reports a folder-creation failure in the history flow. It wraps the cause, picks the
 * folder-create error string and records which folder failed.
 */
package net.daum.android.mail.legacy.exception;

import net.daum.android.mail.R;

public final class FolderCreateHistoryException extends HistoryException {
    private static final long serialVersionUID = 6269461337492618149L;

    public FolderCreateHistoryException(final Exception exception, final long errorFolderId) {
        super(exception, R.string.error_history_folder_create);
        mErrorFolderId = errorFolderId;
    }
}
