/*
 * Handles sync handler messages in one of two modes chosen by kind. Kind 0 tracks one account's
 * history sync: code 2 notifies the history barrier, 513, 301 and 302 are logged, and each 515
 * failure not caused by API error 202 raises the barrier's waiting tally that HistoryFinishTask
 * compares with its party count. Any other kind fills a missing data bundle from the listener's
 * parameter and sends the message to the emitter through sendLocalEvent.
 */
package mail.sync;

import android.util.Log;
import android.os.Message;

import java.io.Serializable;
import java.util.HashMap;

import app.ui.Logger2;
import app.ui.model.ApiException;
import app.sync.MessageCallback;
import mail.sync4.MailHelper;
import net.daum.android.mail.legacy.model.Account;
import io.reactivex.ObservableEmitter;

public final class SyncResultCallback implements MessageCallback {
    public final int kind;
    public final Object owner;
    public final Object account;

    /**
     * The third argument is an Account for kind 0 and the sync's ObservableEmitter otherwise.
     */
    public SyncResultCallback(int kind, Object owner, Object account) {
        this.kind = kind;
        this.owner = owner;
        this.account = account;
    }

    @Override
    public final void onMessage(Message message) {
        switch (kind) {
            case 0:
                int errorCode;
                SyncRequester watchSync = (SyncRequester) owner;
                Account account = (Account) this.account;
                int what = message.what;
                if (what == 2) {
                    watchSync.historyCounter.notifyAsync();
                } else if (what != 513) {
                    if (what != 515) {
                        if (what == 301 || what == 302) {
                            Logger2.printLog(Log.DEBUG, "MailSyncHandler", "HISTORY: " + MailHelper.findConstantName(message.what));
                        }
                    } else {
                        // The error code comes from the cause if it is an ApiException, else from
                        // the cause's own cause if that is one, else it is -1. For example, a
                        // wrapper around ApiException 202 yields 202.
                        if (message.obj instanceof SyncError) {
                            Throwable cause = ((SyncError) message.obj).cause;
                            if (cause instanceof ApiException) {
                                errorCode = ((ApiException) cause).getErrorCode();
                            } else if (cause == null || !(cause.getCause() instanceof ApiException)) {
                                errorCode = -1;
                            } else {
                                errorCode = ((ApiException) cause.getCause()).getErrorCode();
                            }
                            // A 202 failure returns before the tally is raised, so
                            // HistoryFinishTask treats it like a success.
                            if (errorCode == 202) {
                                Logger2.printLog(Log.DEBUG, "MailSyncHandler", "HISTORY fail: 202 ignored");
                                return;
                            }
                        }
                        // A 515 whose obj is not a SyncError skips the code check and always
                        // counts as a failure.
                        watchSync.historyCounter.waiting++;
                        StringBuilder sb = new StringBuilder("HISTORY fail: e:");
                        Throwable cause;
                        if (message.obj instanceof SyncError) {
                            cause = ((SyncError) message.obj).cause;
                        } else {
                            cause = null;
                        }
                        // As in HistoryCallback, the logged value is the nested cause, or null.
                        if (cause != null) {
                            cause = cause.getCause();
                        }
                        sb.append(cause);
                        Logger2.printLog(Log.WARN, "MailSyncHandler", sb.toString());
                    }
                } else {
                    Logger2.printLog(Log.DEBUG, "MailSyncHandler", "HISTORY success: " + account.getId() + " " + MailHelper.findConstantName(message.what));
                }
                return;
            default:
                app.sync.SyncObservable source = (app.sync.SyncObservable) owner;
                ObservableEmitter<Message> observer = (ObservableEmitter<Message>) this.account;
                HashMap hashMap = app.sync.SyncObservable.errorCodeMap;
                // peekData returns null only when no bundle is attached, so an existing bundle is
                // never replaced.
                if (message.peekData() == null) {
                    message.setData(source.listener.param);
                }
                app.sync.SyncObservable.sendLocalEvent(observer, source.listener, message);
                return;
        }
    }
}
