/*
 * Status exception for operations where some items may have succeeded. It keeps a partial-success
 * flag and a string of failed mail ids.
 */
package net.daum.android.mail.legacy.exception;

public final class PartialSuccessException extends MailStatusException {
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_CANCELED = -2;
    public static final int STATUS_INVALID_TO = -3;

    private boolean partailSuccess;
    /**
     * This is empty until setFailedMailIdStr is called, so the getter returns null only if null
     * was set.
     */
    private String failedMailIdStr = "";

    public PartialSuccessException(final String message, final int status, final boolean isPartialSuccess) {
        super(status, message);
        partailSuccess = isPartialSuccess;
    }

    /**
     * The cause-only form gets status -2 through the base and always sets the partial-success flag
     * to true.
     */
    public PartialSuccessException(final String message, final Throwable cause) {
        super(message, cause);
        partailSuccess = true;
    }

    public final String getFailedMailIdStr() {
        return failedMailIdStr;
    }

    public final boolean isPartialSuccess() {
        return partailSuccess;
    }

    public final void setFailedMailIdStr(final String failedMailIdStr) {
        this.failedMailIdStr = failedMailIdStr;
    }
}
