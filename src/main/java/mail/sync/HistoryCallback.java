/*
 * Routes sync handler messages for one request identified by syncId. The completion path logs
 * codes 301 and 302, turns 513 into onDone and 515 into onFailure with the error's nested cause,
 * and drops every other code. The forwarding path passes every message on and logs when code 2
 * arrives.
 */
package mail.sync;

import android.util.Log;
import android.os.Message;

import app.ui.Logger2;
import app.sync.MessageCallback;
import mail.sync2.SyncResultCallback;
import mail.sync4.MailHelper;

/**
 * One class with two behaviors: type 0 forwards to a MessageCallback, and type 1 reports history
 * results to a SyncResultCallback.
 */
public final class HistoryCallback implements MessageCallback {
    /**
     * Fixed by the constructor used, 1 for completion and 0 for forwarding; it decides how payload
     * is cast in onMessage.
     */
    public final int type;
    public final long syncId;
    public final Object payload;

    /**
     * The payload is later cast to SyncResultCallback, which SyncCompletionCallback implements.
     */
    public HistoryCallback(long syncId, SyncCompletionCallback syncCompletionCallback) {
        type = 1;
        this.syncId = syncId;
        payload = syncCompletionCallback;
    }

    public HistoryCallback(long syncId, MessageCallback messageCallback) {
        type = 0;
        payload = messageCallback;
        this.syncId = syncId;
    }

    @Override
    public final void onMessage(Message message) {
        switch (type) {
            case 0:
                // A null callback is allowed; messages are then only checked for code 2.
                MessageCallback messageCallback = (MessageCallback) payload;
                if (messageCallback != null) {
                    messageCallback.onMessage(message);
                }
                if (message.what == 2) {
                    Logger2.printLog(Log.VERBOSE, "MailSyncHandler", "requestFolderListSync finish:" + syncId);
                    return;
                }
                return;
            default:
                // Any type other than 0 lands here, so the payload must be a SyncResultCallback
                // or null.
                SyncResultCallback listener = (SyncResultCallback) payload;
                int what = message.what;
                if (what == 301 || what == 302) {
                    Logger2.printLog(Log.DEBUG, "MailSyncHandler", "HISTORY: " + MailHelper.findConstantName(message.what));
                } else if (what != 513) {
                    if (what == 515) {
                        StringBuilder sb = new StringBuilder("HISTORY fail: ");
                        Object obj = message.obj;
                        // Anything in obj other than a SyncError is logged as a null cause.
                        boolean isSyncError = obj instanceof SyncError;
                        Throwable th = null;
                        sb.append("e:");
                        if (!isSyncError) {
                            obj = null;
                        }
                        if (obj != null) {
                            SyncError syncError = (SyncError) obj;
                            if (syncError.cause != null) {
                                // The logged value is the cause's own cause, not the cause itself.
                                // A SyncError whose cause wraps X logs X, and a SyncError with no
                                // cause logs null.
                                obj = syncError.cause.getCause();
                            } else {
                                obj = null;
                            }
                        }
                        sb.append(obj);
                        Logger2.printLog(Log.WARN, "MailSyncHandler", sb.toString());
                        // The failure is logged even without a listener; only the report is
                        // skipped.
                        if (listener != null) {
                            Object obj2 = message.obj;
                            if (obj2 instanceof SyncError) {
                                SyncError syncError2 = (SyncError) obj2;
                                if (syncError2.cause != null) {
                                    th = syncError2.cause.getCause();
                                }
                            }
                            // th stays null when obj is not a SyncError or has no cause, so the
                            // listener then receives just the syncId and null.
                            listener.onFailure(syncId, th);
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                } else {
                    // Only success logs the syncId together with the code's name.
                    StringBuilder builder = new StringBuilder("HISTORY success: ").append(syncId).append(" ");
                    builder.append(MailHelper.findConstantName(message.what));
                    Logger2.printLog(Log.DEBUG, "MailSyncHandler", builder.toString());
                    if (listener != null) {
                        listener.onDone();
                        return;
                    }
                    return;
                }
        }
    }
}
