/*
 * History exception for a failed spam action; it shows the spam error text and can record the
 * target folder id.
 */
package net.daum.android.solmail.exception;

import net.daum.android.solmail.R;

public class SpamHistoryException extends HistoryException {

	public SpamHistoryException(Throwable cause) {
		super(cause, R.string.error_history_spam);
	}

	public SpamHistoryException(Throwable cause, long targetFolderId) {
		super(cause, R.string.error_history_spam);
		setTargetFolderId(targetFolderId);
	}
}
