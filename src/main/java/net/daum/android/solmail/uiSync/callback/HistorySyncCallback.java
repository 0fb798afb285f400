/*
 * Callback reporting whether a history sync succeeded or failed, a failure carrying a long value.
 */
package net.daum.android.solmail.uiSync.callback;

public interface HistorySyncCallback {
    void onSuccess();
    void onFail(long message);
}
