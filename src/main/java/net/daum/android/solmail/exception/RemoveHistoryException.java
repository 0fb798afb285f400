/*
 * History exception for a failed removal; it shows the remove error text and can record the target
 * folder id.
 */
package net.daum.android.solmail.exception;

import net.daum.android.solmail.R;

// TODO 임시삭제/완전삭제 구분하기
public class RemoveHistoryException extends HistoryException {

	private static final long serialVersionUID = 4657799457961322507L;

	public RemoveHistoryException(Throwable cause) {
		super(cause, R.string.error_history_remove);
	}

	public RemoveHistoryException(Throwable cause, long targetFolderId) {
		super(cause, R.string.error_history_remove);
		setTargetFolderId(targetFolderId);
	}
}
