/*
 * Download listener that turns one download's outcome into a signal on a CompletableEmitter:
 * finishing completes it, and an error fails it with a CodedException. Both callbacks run the
 * superclass handling first, then log at debug level under the tag CinnamonSyncManager. On error
 * it also appends to a shared StringBuilder. The MailSessionStore fields are read by cast:
 * insertAdapter as that builder, transaction as a string label and lock as a Context.
 */
package app.folder.sync;

import android.util.Log;
import android.content.Context;

import app.folder.RxHelper;
import app.download3.DownloadedFileInfo;
import app.mail.sync5.MailSessionStore;
import io.reactivex.CompletableEmitter;
import app.ui.Logger2;
import app.error2.CodedException;
import app.download4.DownloadUtils;
import download.DownloadRequest;
import download.ForwardingDownloadListener;

public final class CinnamonSyncTask extends ForwardingDownloadListener {
    public final MailSessionStore support;
    public final CompletableEmitter notifier;

    @Override
    public final void onFinished(DownloadRequest request, DownloadedFileInfo result) {
        super.onFinished(request, result);
        Logger2.printLog(Log.DEBUG, "CinnamonSyncManager", "[cinnamon sync] onFinish=" + request.getFileName());
        RxHelper.completeEmitterIfActive(this.notifier);
    }

    @Override
    public final void onError(DownloadRequest request, Exception exception) {
        super.onError(request, exception);
        MailSessionStore logState = this.support;
        StringBuilder sb = (StringBuilder) logState.insertAdapter;
        // Each failure appends label, then the message in parentheses, then a comma. For example,
        // transaction "inbox" and message "timeout" add "inbox (e:timeout)," so repeated errors
        // build a comma-terminated list.
        sb.append((String) logState.transaction + " (e:" + exception.getLocalizedMessage() + "),");
        StringBuilder errorMessage = new StringBuilder("[cinnamon sync] fail=");
        errorMessage.append(DownloadUtils.getDownloadErrorMessage((Context) this.support.lock, exception, request.getFileName()));
        Logger2.printLog(Log.DEBUG, "CinnamonSyncManager", errorMessage.toString());
        // The error sent downstream carries CODE_UNKNOWN and the transaction string, not the
        // original exception. The cause's text reaches only the log and the builder.
        CodedException codedException = new CodedException(CodedException.CODE_UNKNOWN, (String) this.support.transaction);
        RxHelper.errorEmitterIfActive(this.notifier, codedException);
    }

    public CinnamonSyncTask(MailSessionStore logState, CompletableEmitter notifier) {
        super(null);
        this.support = logState;
        this.notifier = notifier;
    }
}
