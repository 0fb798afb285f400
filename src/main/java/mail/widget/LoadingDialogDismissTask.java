/*
 * Timer task that fires when the loading timeout expires and dismisses the shared dialog if it is
 * still showing, reporting any failure. It runs on the timer's thread and leaves the static
 * instance and timer set.
 */
package mail.widget;

import java.util.TimerTask;

import app.ui.Logger2;
import dialog.DialogExtensionsKt;

public final class LoadingDialogDismissTask extends TimerTask {

    @Override
    public final void run() {
        final LoadingDialog dialog = LoadingDialog.instance;
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    DialogExtensionsKt.dismissQuietly(dialog);
                } catch (Exception e) {
                    Logger2.reportError("dialog-dismiss", e);
                }
            }
        }
    }
}
