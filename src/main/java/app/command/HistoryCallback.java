/*
 * Reports the outcome of replaying one SHistory command to an optional Function1 listener, passing
 * TRUE on success and FALSE on failure. Both paths build a log line naming the history key for the
 * command type and the mail ids wrapped in brackets. Success logs only when
 * MailApplication.debugForceLog is set, while failure always logs a warning.
 */
package app.command;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.jvm.functions.Function1;

import mail.sync2.SyncResultCallback;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.legacy.model.SHistory;

import app.ui.Logger2;

public final class HistoryCallback implements SyncResultCallback {
    public final SHistory history;
    public final Function1 listener;

    public HistoryCallback(SHistory sHistory, Function1 function1) {
        this.history = sHistory;
        this.listener = function1;
    }

    @Override // mail.sync2.SyncResultCallback
    public final void onDone() {
        Collection collection;
        if (MailApplication.debugForceLog) {
            SHistory sHistory = this.history;
            String historyKey = SHistory.getHistoryKey(sHistory.getCommandType());
            String[] mailIds = sHistory.getMailIds();
            if (mailIds != null) {
                // Sized to the id count; for example, ids a and b become the entries [a] and [b],
                // printed as [[a], [b]].
                collection = new ArrayList(mailIds.length);
                for (String mailId : mailIds) {
                    collection.add("[" + mailId + "]");
                }
            } else {
                // A null id array is printed as null in the log text rather than as an empty list.
                collection = null;
            }
            Logger2.info("MessageCommand", "[history] " + historyKey + " success history " + collection);
        }
        // The listener is optional; without one, the success is only logged, and only in
        // forced-debug mode.
        Function1 function1 = this.listener;
        if (function1 != null) {
            function1.invoke(Boolean.TRUE);
        }
    }

    @Override // mail.sync2.SyncResultCallback
    public final void onFailure(long errorCode, Throwable throwable) {
        SHistory sHistory = this.history;
        String historyKey = SHistory.getHistoryKey(sHistory.getCommandType());
        String[] mailIds = sHistory.getMailIds();
        // Starts as null so that a missing id array prints as null, matching the success path.
        Collection collection = null;
        if (mailIds != null) {
            collection = new ArrayList(mailIds.length);
            for (String mailId : mailIds) {
                collection.add("[" + mailId + "]");
            }
        }
        Logger2.warn("MessageCommand", "[history] " + historyKey + " fail history " + collection + " errorCode:" + throwable);
        Function1 function1 = this.listener;
        // The listener is called after the warning is written, so the log precedes any reaction to
        // the failure.
        if (function1 != null) {
            function1.invoke(Boolean.FALSE);
        }
    }
}
