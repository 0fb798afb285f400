/*
 * Checked exception with no message or fields; only its type carries meaning.
 */
package net.daum.android.solmail.exception;

public class FileSizeExceedException extends Exception {
}
