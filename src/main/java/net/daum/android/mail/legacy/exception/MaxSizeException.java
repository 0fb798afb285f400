/*
 * Checked exception that holds a maximum size as a string, which getMaxSize reads back.
 */
package net.daum.android.mail.legacy.exception;

public final class MaxSizeException extends Exception {
    String maxSize;

    public MaxSizeException(final String maxSize) {
        this.maxSize = maxSize;
    }

    public final String getMaxSize() {
        return maxSize;
    }
}
