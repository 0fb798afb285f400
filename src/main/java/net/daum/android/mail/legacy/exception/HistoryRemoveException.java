/*
 * Reports a history removal failure. It wraps the cause with the remove error string and records
 * the id of the folder that failed.
 */
package net.daum.android.mail.legacy.exception;

import net.daum.android.mail.R;

public final class HistoryRemoveException extends HistoryException {
    private static final long serialVersionUID = 4657799457961322507L;

    public HistoryRemoveException(final Exception exception, final long errorFolderId) {
        super(exception, R.string.error_history_remove);
        mErrorFolderId = errorFolderId;
    }
}
