/*
 * Checked exception raised for an empty folder, carrying a message.
 */
package net.daum.android.solmail.exception;

public class FolderEmptyException extends Exception {
	public FolderEmptyException(String message) {
		super(message);
	}
}
