/*
 * Base checked exception for failed mail history operations. It carries a string resource id for
 * the error text shown to the user and the id of the folder involved. Subclasses pass their own
 * resource in the constructor and set the folder id afterwards.
 */
package net.daum.android.solmail.exception;

import net.daum.android.solmail.R;

public class HistoryException extends Exception {
	private static final long serialVersionUID = 4390770437351191617L;

	/**
	 * Default text, kept only when the single-argument constructor is used.
	 */
	protected int errorMsgResource = R.string.error_history;

	/**
	 * Stays -1 until setTargetFolderId is called, so -1 tells callers that no folder was recorded.
	 */
	long mErrorFolderId = -1;

	public HistoryException(Throwable cause) {
		super(cause);
	}

	public HistoryException(Throwable cause, int msgResource) {
		super(cause);
		errorMsgResource = msgResource;
	}

	public int getErrorMsgResource() {
		return errorMsgResource;
	}

	public void setTargetFolderId(long targetFolderId) {
		mErrorFolderId = targetFolderId;
	}

	public long getTargetFolderId() {
		return mErrorFolderId;
	}
}
