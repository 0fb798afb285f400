/*
 * Names four read states: ready, checking the message, loading and done.
 */
package app.read2;

public enum ReadState {
    READ_READY,
    READ_CHECK_MESSAGE,
    READ_LOADING,
    READ_DONE;

    ReadState() {
    }
}
