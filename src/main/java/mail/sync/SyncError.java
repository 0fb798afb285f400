/*
 * Describes a failed sync step as a result code, the causing Throwable and optional data, plus a
 * mutable extras map that neither constructor fills.
 */
package mail.sync;

import java.util.HashMap;

public final class SyncError {
    public final SyncResultCode code;
    public final Throwable cause;
    public final Object data;
    public HashMap extras;

    public SyncError(SyncResultCode code, Throwable cause) {
        this.code = code;
        this.cause = cause;
        this.data = null;
    }

    /**
     * The code is always SYNC_HISTORY_FAIL_ERROR, and data holds the given Long, which may be
     * null.
     */
    public SyncError(Throwable cause, Long data) {
        code = SyncResultCode.SYNC_HISTORY_FAIL_ERROR;
        this.cause = cause;
        this.data = data;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SyncError [code:").append(this.code).append(" Exception:");
        Throwable cause = this.cause;
        // A null cause prints NULL, giving for example SyncError [code:SYNC_TIMEOUT Exception:NULL
        // data:null].
        sb.append(cause == null ? "NULL" : cause.getMessage());
        sb.append(" data:");
        sb.append(this.data);
        sb.append("]");
        return sb.toString();
    }
}
