/*
 * History exception for an empty-history failure that shows the shared status error text. It can
 * also record the folder the operation targeted.
 */
package net.daum.android.solmail.exception;

import net.daum.android.solmail.R;

public class EmptyHistoryException extends HistoryException {

	/**
	 * Fixed serialization id for this exception class.
	 */
	private static final long serialVersionUID = 2320181851142026114L;

	public EmptyHistoryException(Throwable cause) {
		super(cause, R.string.error_history_status);
	}

	public EmptyHistoryException(Throwable cause, long targetFolderId) {
		super(cause, R.string.error_history_status);
		setTargetFolderId(targetFolderId);
	}
}
