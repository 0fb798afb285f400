/*
 * Stages of loading a message view. TIMEOUT counts as finished but not loaded, while both done
 * states count as both finished and loaded.
 */
package app.read.load;

public enum LoadState {
    READY,
    START,
    LOADING,
    LOADING_DONE,
    LOADING_100PER_BUT_UNFINISHED,
    TIMEOUT;

    public final boolean isFinished() {
        if (this == LoadState.LOADING_DONE || this == LoadState.LOADING_100PER_BUT_UNFINISHED) {
            return true;
        }
        return this == LoadState.TIMEOUT;
    }

    public final boolean isLoaded() {
        if (this == LoadState.LOADING_DONE || this == LoadState.LOADING_100PER_BUT_UNFINISHED) {
            return true;
        }
        return false;
    }
}
