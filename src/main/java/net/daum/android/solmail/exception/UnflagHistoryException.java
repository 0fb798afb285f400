/*
 * History exception for a failed unflag change that shows the shared status error text, with an
 * optional target folder id.
 */
package net.daum.android.solmail.exception;

import net.daum.android.solmail.R;

public class UnflagHistoryException extends HistoryException {

	private static final long serialVersionUID = 3499583984680675966L;

	public UnflagHistoryException(Throwable cause) {
		super(cause, R.string.error_history_status);
	}

	public UnflagHistoryException(Throwable cause, long targetFolderId) {
		super(cause, R.string.error_history_status);
		setTargetFolderId(targetFolderId);
	}
}
