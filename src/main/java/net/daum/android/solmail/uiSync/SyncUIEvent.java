/*
 * Immutable event sent to the UI during a sync, carrying an event type plus either a message list,
 * progress counts and extra data, or a SyncError.
 */
package net.daum.android.solmail.uiSync;

import java.util.List;

import net.daum.android.solmail.model.SMessage;

public class SyncUIEvent {
    public final SyncSubscribeEventType mEvent;
    public final List<SMessage> mList;
    public final int progressCurrent;
    public final int progressTotal;
    public final Object mData;
    public final SyncError error;

    /**
     * For events without progress; -1 in both counters marks progress as absent.
     */
    public SyncUIEvent(SyncSubscribeEventType event, List<SMessage> data, Object mData) {
        this.mEvent = event;
        this.mList = data;
        this.progressCurrent = -1;
        this.progressTotal = -1;
        this.mData = mData;
        this.error = null;
    }

    /**
     * Progress events give the current and total counts directly.
     */
    public SyncUIEvent(SyncSubscribeEventType event, List<SMessage> data, Object mData, int current, int total) {
        this.mEvent = event;
        this.mList = data;
        this.progressCurrent = current;
        this.progressTotal = total;
        this.mData = mData;
        this.error = null;
    }

    /**
     * Error events carry only the SyncError; the list and data are null and progress is -1.
     */
    public SyncUIEvent(SyncSubscribeEventType event, SyncError error) {
        this.mEvent = event;
        this.mList = null;
        this.progressCurrent = -1;
        this.progressTotal = -1;
        this.mData = null;
        this.error = error;
    }

    public enum SyncSubscribeEventType {
        EVENT_LOCAL,
        EVENT_PROGRESS,
        EVENT_DOWNLOAD,
        EVENT_SYNC_DONE,
        EVENT_SYNC_ERROR,
        EVENT_SYNC_NOP
    }
}
