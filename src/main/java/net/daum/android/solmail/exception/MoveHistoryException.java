/*
 * History exception for a failed message move; it shows the move error text and can record the
 * target folder id.
 */
package net.daum.android.solmail.exception;

import net.daum.android.solmail.R;

public class MoveHistoryException extends HistoryException {

	private static final long serialVersionUID = 4972471464111186696L;

	public MoveHistoryException(Throwable cause) {
		super(cause, R.string.error_history_move);
	}

	public MoveHistoryException(Throwable cause, long targetFolderId) {
		super(cause, R.string.error_history_move);
		setTargetFolderId(targetFolderId);
	}
}
