/*
 * Modal loading dialog kept as one static instance, with a static timer that dismisses it after a
 * timeout. show posts a show task to the main thread with a two-minute limit. hideLoading cancels
 * the timer, dismisses the instance and clears it. dismissSafely calls hideLoading directly on the
 * main thread and otherwise posts a task to the application's main handler.
 */
package mail.widget;

import android.view.WindowManager;
import android.util.Log;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.Timer;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;

import app.folder.AppExecutor;
import app.mail.task.TaskRunnable;
import app.mail.util.MailUtils;
import app.ui.Logger2;
import dialog.DialogExtensionsKt;

public final class LoadingDialog extends ThemedDialog {
    /**
     * Shared by the show and dismiss tasks; null when no dialog is tracked.
     */
    public static LoadingDialog instance;
    /**
     * Timeout timer for the current dialog; cancelled and cleared when the dialog is hidden.
     */
    public static Timer timer;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back keeps it from closing the dialog. Other keys
        // return false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    public static final void show(Context context) {
        // 120000 ms is two minutes before the timer dismisses the dialog.
        long timeout = 120000L;
        
        Runnable task = new LoadingDialogShowTask(context, timeout);
        AppExecutor.runOnMainThread(task);
    }

    public final static void hideLoading() {
        String TAG = "LoadingDialog";
        LoadingDialog d = LoadingDialog.instance;

        if (d != null) {
            if (d.isShowing()) {
                Logger2.printLog(Log.VERBOSE, TAG, "[loading] hiding ");
                try {
                    if (LoadingDialog.timer != null) {
                        Timer t = LoadingDialog.timer;
                        t.cancel();
                        LoadingDialog.timer = null;
                    }
                    DialogExtensionsKt.dismissQuietly(LoadingDialog.instance);
                } catch(Exception e) {
                    Logger2.reportError("dialog", e);
                }
                // Cleared only when the dialog was showing; a dialog that is tracked but not
                // showing stays referenced.
                LoadingDialog.instance = null;
            }
        }
    }

    public final static void dismissSafely() {
        Looper mainLooper = Looper.getMainLooper();
        {
            // On the main thread the dialog is hidden at once; otherwise the work is posted,
            // because Android dialogs must be touched on the main thread.
            if (mainLooper.equals(Looper.myLooper())) {
                LoadingDialog.hideLoading();
                return;
            }
        }

        WeakReference holder = MailApplication.instance;
        {
            MailUtils.getApplicationInstance().mainHandler.post(new TaskRunnable(3));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Stops dimming the content behind the dialog.
        w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // A transparent window background lets only the layout's own drawing show.
        w.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_loading);
    }
}
