/*
 * Checked exception reporting an oversized message; it stores only the size passed to its
 * constructor.
 */
package net.daum.android.solmail.exception;

public class MessageTooLongException extends Exception {

	int size;

	public MessageTooLongException(int size) {
		this.size = size;
	}

	public int getSize() {
		return this.size;
	}
}
