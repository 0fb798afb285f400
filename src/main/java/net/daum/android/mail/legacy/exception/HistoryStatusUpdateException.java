/*
 * Reports a failed history status update. It wraps the cause with the shared history-status error
 * string and records the failing folder id.
 */
package net.daum.android.mail.legacy.exception;

import net.daum.android.mail.R;

public final class HistoryStatusUpdateException extends HistoryException {
    private static final long serialVersionUID = 1214363804571284936L;

    public HistoryStatusUpdateException(final Exception exception, final long errorFolderId) {
        super(exception, R.string.error_history_status);
        mErrorFolderId = errorFolderId;
    }
}
