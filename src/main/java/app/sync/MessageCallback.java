package app.sync;

import android.os.Message;

/**
 * Receives the sync result messages (SyncHandlerParam.listener): the sync code hands each result
 * Message to onMessage.
 */
public interface MessageCallback {
    void onMessage(Message message);
}
