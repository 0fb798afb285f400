/*
 * Events of a sync run; each constant has one mutable payload, shared by every user of that
 * constant.
 */
package app.mail.sync2;

public enum SyncEvent {
    SYNC_START,
    SYNC_ERROR,
    LOCAL_SYNC_PROGRESS,
    LOCAL_SYNC_DONE,
    SERVER_SYNC_PROGRESS,
    SERVER_SYNC_DONE,
    TOOLBAR_LIST_UPDATED,
    TOOLBAR_LIST_DELETED,
    UNKNOWN;

    public Object payload;
}
