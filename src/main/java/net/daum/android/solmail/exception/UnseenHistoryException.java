/*
 * History exception for a failed mark-as-unread change that shows the shared status error text,
 * with an optional target folder id.
 */
package net.daum.android.solmail.exception;

import net.daum.android.solmail.R;

public class UnseenHistoryException extends HistoryException {

	private static final long serialVersionUID = 9044583803904873918L;

	public UnseenHistoryException(Throwable cause) {
		super(cause, R.string.error_history_status);
	}

	public UnseenHistoryException(Throwable cause, long targetFolderId) {
		super(cause, R.string.error_history_status);
		setTargetFolderId(targetFolderId);
	}
}
