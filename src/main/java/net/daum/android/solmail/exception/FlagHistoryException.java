/*
 * History exception for a failed flag change that shows the shared status error text, with an
 * optional target folder id.
 */
package net.daum.android.solmail.exception;

import net.daum.android.solmail.R;

public class FlagHistoryException extends HistoryException {

	private static final long serialVersionUID = 789875106736063616L;

	public FlagHistoryException(Throwable cause) {
		super(cause, R.string.error_history_status);
	}

	public FlagHistoryException(Throwable cause, long targetFolderId) {
		super(cause, R.string.error_history_status);
		setTargetFolderId(targetFolderId);
	}
}
