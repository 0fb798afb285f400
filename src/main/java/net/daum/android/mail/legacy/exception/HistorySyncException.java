/*
 * Reports a history sync failure. It wraps the cause with the shared history-status error string
 * and records the failing folder id.
 */
package net.daum.android.mail.legacy.exception;

import net.daum.android.mail.R;

public final class HistorySyncException extends HistoryException {
    private static final long serialVersionUID = 789875106736063616L;

    public HistorySyncException(final Exception exception, final long errorFolderId) {
        super(exception, R.string.error_history_status);
        mErrorFolderId = errorFolderId;
    }
}
