/*
 * Reports a spam-handling history failure. It wraps the cause with the spam error string and
 * records the failing folder id.
 */
package net.daum.android.mail.legacy.exception;

import net.daum.android.mail.R;

public final class SpamHistoryException extends HistoryException {
    public SpamHistoryException(final Exception exception, final long errorFolderId) {
        super(exception, R.string.error_history_spam);
        mErrorFolderId = errorFolderId;
    }
}
