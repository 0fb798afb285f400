/*
 * Fans each incoming Message out to every registered OnMessageListener, keyed by the listener's
 * hashCode, and drops a listener after repeated failures in a row. Per-key failure counts in
 * mErrorMap persist between perform calls, and any successful delivery resets them.
 */
package net.daum.android.solmail.listener;

import android.os.Message;
import android.util.SparseArray;

import java.util.HashMap;

import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;

public abstract class MessageListener implements Listener {
    /**
     * Count of consecutive failures per listener key: 0 after the first failure, 1 after the
     * second, and absent once a delivery succeeds.
     */
    private HashMap<Integer, Integer> mErrorMap = new HashMap<Integer, Integer>();
    private SparseArray<OnMessageListener> mListenerMap = new SparseArray<OnMessageListener>();

    @Override
    public int addListener(OnMessageListener listener) {
        // Keyed by hashCode, so a second listener with an equal hashCode replaces the first; the
        // returned id is what removeListener(int) expects.
        mListenerMap.put(listener.hashCode(), listener);
        return listener.hashCode();
    }

    @Override
    public void removeListener(int id) {
        mListenerMap.remove(id);

    }

    @Override
    public void removeListener(OnMessageListener listener) {
        if (listener != null)
            removeListener(listener.hashCode());

    }

    @Override
    public void removeAllListener() {
        mListenerMap.clear();
    }

    @Override
    public void perform(Message msg) {
        if (BuildSettings.getInstance().isDebug() && msg.what == 213) {
            LogUtils.i("MORE_SYNC", "MessageListener perform mListenerMap.size: " + mListenerMap.size());
            LogUtils.i("MORE_SYNC", "MessageListener map: " + mListenerMap);
        }
        for (int i = 0; i < mListenerMap.size(); i++) {
            int messageQueueId = mListenerMap.keyAt(i);
            OnMessageListener listener = mListenerMap.get(messageQueueId);
            if (BuildSettings.getInstance().isDebug() && msg.what == 213) {
                LogUtils.i("MORE_SYNC", "MessageListener SYNC_MESSAGE_DOWNLOAD_END " + listener.toString());
            }

            try {
                listener.onMessageReceive(msg);
                mErrorMap.remove(messageQueueId);
            } catch (Exception e) {
                // Trace: the first failure stores 0, the second stores 1, and the third reaches 2
                // and evicts the listener, so three failures without a success in between remove
                // it.
                int count = 0;
                if (mErrorMap.containsKey(messageQueueId)) {
                    count = mErrorMap.remove(messageQueueId) + 1;
                }
                mErrorMap.put(messageQueueId, count);

                if (count > 1) {
                    mListenerMap.remove(messageQueueId);
                    mErrorMap.remove(messageQueueId);
                    // Removing shifts later entries down one index, so stepping back keeps the
                    // next listener from being skipped.
                    i--;
                }

                LogUtils.makeCrashReport("MORE_SYNC", "MessageListener onMessageReceive e:", e);

            }
        }
    }

}
