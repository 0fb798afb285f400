/*
 * Main-thread task that creates and shows the shared loading dialog for a live Activity and starts
 * a timer to dismiss it after the given timeout. Non-Activity contexts and finishing or destroyed
 * activities are only logged. A dialog that is already showing is left as it is.
 */
package mail.widget;

import android.app.Activity;
import android.content.Context;

import java.util.Timer;

import net.daum.android.mail.R;

import app.ui.Logger2;
import mail.widget2.WidgetDismissListener;

public final class LoadingDialogShowTask implements Runnable {
    public final long timeoutMillis;
    public final Context context;

    public LoadingDialogShowTask(Context context, long timeoutMillis) {
        this.context = context;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final void run() {
        long timeoutMillis = this.timeoutMillis; 
        final String TAG = "LoadingDialog";

        // An existing dialog is hidden first; when it was showing, this clears the instance,
        // because this task runs on the main thread.
        if (LoadingDialog.instance != null && context instanceof Activity) {
            LoadingDialog.dismissSafely();
        }
        Logger2.verbose(TAG, "[loading] start loading ");
        if (context instanceof Activity) {
            boolean isFinishing = ((Activity) context).isFinishing();
            boolean isDestroyed = ((Activity) context).isDestroyed();
            if (!isFinishing && !isDestroyed) {
                if (LoadingDialog.instance != null) {
                    if (LoadingDialog.instance.isShowing()) {
                        return;
                    }
                }
                LoadingDialog.instance = new LoadingDialog(context, R.style.LoadingDialog);
                LoadingDialog.instance.setCanceledOnTouchOutside(false);
                LoadingDialog.instance.setOnDismissListener(new WidgetDismissListener(2));
                // Any earlier timeout timer is cancelled so it cannot dismiss the new dialog,
                // since the dismiss task reads whatever instance is current.
                Timer monitor = LoadingDialog.timer;
                if (monitor != null) {
                    monitor.cancel();
                }
                try {
                    LoadingDialog.instance.show();
                    // The timer starts only after show succeeds; if show throws, no timer is
                    // created and the error is reported.
                    Timer timer = new Timer();
                    LoadingDialog.timer = timer;
                    LoadingDialogDismissTask dismissTask = new LoadingDialogDismissTask();
                    long milli = timeoutMillis;
                    timer.schedule(dismissTask, milli);
                    return;
                } catch (Exception e) {
                    Logger2.reportError("dialog-show", e);
                    return;
                }
            }
        }
        // Reached only for non-Activity contexts or for finishing or destroyed activities.
        Logger2.verbose(TAG, "[loading] is ignore finishing or destroyed " + context);
    }
}
