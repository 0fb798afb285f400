/*
 * History exception for a failed folder creation. It uses its own folder-create error text and can
 * also record the target folder id.
 */
package net.daum.android.solmail.exception;

import net.daum.android.solmail.R;

public class FolderCreateHistoryException extends HistoryException {

	private static final long serialVersionUID = 6269461337492618149L;

	public FolderCreateHistoryException(Throwable cause) {
		super(cause, R.string.error_history_folder_create);
	}

	public FolderCreateHistoryException(Throwable cause, long targetFolderId) {
		super(cause, R.string.error_history_folder_create);
		setTargetFolderId(targetFolderId);
	}
}
