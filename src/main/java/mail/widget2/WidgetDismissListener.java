/*
 * Dismiss listener whose behaviour is set by a fixed mode number. Modes 0 and 1 only log, mode 2
 * stops the shared LoadingDialog timer, and 3 or any other value does nothing. The folder-icon
 * click handler uses mode 0 for its folder list dialog and mode 1 for its account dialog.
 */
package mail.widget2;

import android.content.DialogInterface;
import app.ui.Logger2;
import java.util.Timer;
import mail.widget.LoadingDialog;
import net.daum.android.mail.legacy.appwidget.configActivity.MailWidgetFolderIconConfigActivity;

public final class WidgetDismissListener implements DialogInterface.OnDismissListener {

    public final int mode;

    public WidgetDismissListener(int mode){
        this.mode = mode;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int mode = this.mode;
        switch (mode) {
            case 0: {
                
                Logger2.debug(">>> onDismiss");
                break;
            }
            case 1: {
                
                Logger2.debug(">>> onDismiss");
                break;
            }
            case 2: {
                // Mode 2 reads and writes static fields on LoadingDialog. Nulling the field after
                // cancel keeps a later dismissal from cancelling the same Timer again.
                Timer timer = LoadingDialog.timer;
                // A replaced dialog's late dismissal leaves the newer dialog's timer alone.
                if (timer != null && (LoadingDialog.instance == null || LoadingDialog.instance == dialogInterface)) {
                    timer.cancel();
                    LoadingDialog.timer = null;
                }
                break;
            }
            case 3: {
                break;
            }
            default: {
                break;
            }
        }
    }
}
