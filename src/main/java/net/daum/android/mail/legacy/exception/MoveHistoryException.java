/*
 * Reports a history move failure. It wraps the cause with the move error string and records the id
 * of the folder that failed.
 */
package net.daum.android.mail.legacy.exception;

import net.daum.android.mail.R;

public final class MoveHistoryException extends HistoryException {
    private static final long serialVersionUID = 4972471464111186696L;

    public MoveHistoryException(final Exception exception, final long errorFolderId) {
        super(exception, R.string.error_history_move);
        mErrorFolderId = errorFolderId;
    }
}
