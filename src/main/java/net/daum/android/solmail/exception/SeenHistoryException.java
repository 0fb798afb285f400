/*
 * History exception for a failed change to read state that shows the shared status error text,
 * with an optional target folder id.
 */
package net.daum.android.solmail.exception;

import net.daum.android.solmail.R;

public class SeenHistoryException extends HistoryException {

	private static final long serialVersionUID = 1214363804571284936L;

	public SeenHistoryException(Throwable cause) {
		super(cause, R.string.error_history_status);
	}

	public SeenHistoryException(Throwable cause, long targetFolderId) {
		super(cause, R.string.error_history_status);
		setTargetFolderId(targetFolderId);
	}
}
