/*
 * Immutable sync result in three forms: a general code with list and payload, an error with code 5
 * and only the SyncError set, or an indexed list with code 3. index is -1 except in the indexed
 * form.
 */
package mail.sync;

import java.util.List;

public final class SyncResult {
    public final SyncError error;
    public final int index;
    public final List list;
    public final Object payload;
    public final int what;

    public SyncResult(int what, List list, Object payload) {
        this.what = what;
        this.list = list;
        this.index = -1;
        this.payload = payload;
        this.error = null;
    }

    public SyncResult(SyncError syncError) {
        this.what = 5;
        this.list = null;
        this.index = -1;
        this.payload = null;
        this.error = syncError;
    }

    public SyncResult(List list, Object payload, int index) {
        this.what = 3;
        this.list = list;
        this.index = index;
        this.payload = payload;
        this.error = null;
    }
}
