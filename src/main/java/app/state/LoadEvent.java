/*
 * Each of the eight constants is a singleton, so its mutable payload is shared app-wide.
 */
package app.state;

public enum LoadEvent {
    EVENT_START,
    EVENT_LOADING,
    EVENT_FINISH_UPDATE_IN_PROGRESS,
    EVENT_FINISH_LAYOUT,
    EVENT_FINISH,
    EVENT_TIMEOUT,
    EVENT_RELAYOUT,
    EVENT_EXCEPTION_IGNORE;

    public Object payload;
}
