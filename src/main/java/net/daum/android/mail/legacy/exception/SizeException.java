/*
 * Checked exception that holds an integer size, with no message and no getter.
 */
package net.daum.android.mail.legacy.exception;

public final class SizeException extends Exception {
    int size;

    public SizeException(final int size) {
        this.size = size;
    }
}
