/*
 * Receives a command's outcome: success with the result or failure with the exception, then
 * finish.
 */
package net.daum.android.solmail.command.base;

import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;

public abstract class CommandCallback<T> {
    final static String TAG = CommandCallback.class.getSimpleName();

    public abstract void success(T result);

    /*
     * @return true - 에러를 처리함. false - 에러처리 안함.
     */
    public boolean failure(Exception e) {
        if (BuildSettings.getInstance().isDebug())
            LogUtils.exception(e);
        LogUtils.d(TAG, e != null ? e.toString() : "UNKNOWN EXCEPTION");

        // Returning false makes BackgroundCommand show its own error snackbar.
        return false;
    }

    public void finish() {
    }
}
