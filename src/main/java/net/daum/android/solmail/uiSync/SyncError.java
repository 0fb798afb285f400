/*
 * Immutable record of a sync result: a Code, the optional exception that caused it and optional
 * extra data. It provides a debug string and a short suffix for user-facing messages.
 */
package net.daum.android.solmail.uiSync;

public class SyncError {
    public final Code code;
    public final Throwable exception;
    public final Object data;

    /**
     * Builds an error with no extra data.
     */
    public SyncError(Code code, Throwable exception) {
        this(code, exception, null);
    }

    public SyncError(Code code, Throwable exception, Object data) {
        this.code = code;
        this.exception = exception;
        this.data = data;
    }

    @Override
    public String toString() {
        return "SyncError [code:" + code +
                " Exception:" + (exception == null ? "NULL" : exception.getMessage()) +
                " data:" + data +
                "]";
    }

    /**
     * Returns the exception message wrapped as " [msg]" for appending to other text, e.g.
     * "timeout" gives " [timeout]". It returns an empty string when there is no exception, no
     * message, or a message equal to "null" in any letter case.
     */
    public String getErrorMessage() {
        return (exception != null) ? (exception.getMessage() != null && !exception.getMessage().toUpperCase().equals("NULL") ? " [" + exception.getMessage() + "]" : "") : "";
    }

    /**
     * Outcome categories, covering success, cancel, timeout, network, auth, server and folder
     * failures.
     */
    public enum Code {
        SYNC_SUCCESS,

        SYNC_ERROR_IGNORE,
        SYNC_CANCELED,
        SYNC_TIMEOUT,

        SYNC_ERROR_NETWORK_NOT_CONNECTED,
        SYNC_NETWORK_ERROR,
        SYNC_NETWORK_ERROR_IMAP,

        SYNC_NOT_SUPPORT_COMMAND,

        SYNC_AUTH_ERROR,
        SYNC_HISTORY_FAIL_ERROR,
        SYNC_SERVER_MAINTENANCE_ERROR,
        SYNC_FOLDER_INVALID,
        SYNC_DUPLICATION,

        SYNC_UNKNOWN_ERROR,

        SYNC_AUTH_ERROR_RESTRICED,

        SYNC_AUTH_ZERO_INTERVAL;
    }

}
