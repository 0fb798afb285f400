/*
 * Dialog dismiss listener whose only effect is a debug log line; it changes no state.
 */
package mail.widget2;

import android.content.DialogInterface;
import app.ui.Logger2;

public final class LoggingDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Logger2.debug(">>> onDismiss");
    }
}
