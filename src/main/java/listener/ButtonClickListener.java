package listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import dialog.CustomDialogBuilder;
import dialog.DialogExtensionsKt;
import mail.widget.SwitchState;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.widget.Star;

/**
 * View click listener chosen by kind: 8 is a CustomDialogBuilder's buttons, 9 a Star's tap.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ButtonClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 8: {
                CustomDialogBuilder builder = (CustomDialogBuilder) target;
                DialogInterface.OnClickListener listener = builder.cancelClickListener;
                AlertDialog dialog = builder.dialog;
                if (listener != null) {
                    int id = view.getId();
                    if (id == R.id.rightButton) {
                        listener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
                    } else if (id == R.id.leftButton) {
                        listener.onClick(builder.dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else if (id == R.id.centerButton) {
                        listener.onClick(builder.dialog, DialogInterface.BUTTON_NEUTRAL);
                    }
                }
                // Then the button closes it (quietly, the listener may have closed it already),
                // unless the builder is marked checked and has a listener: that listener closes it,
                // and keeps it open on refused input (the create-folder dialog).
                if (listener == null || !builder.checked) {
                    DialogExtensionsKt.dismissQuietly(dialog);
                }
                return;
            }
            case 9: {
                Star star = (Star) target;
                star.setStar(star.star == SwitchState.OFF ? SwitchState.ON : SwitchState.OFF);
                // Told after the change, so the listener reads the new state.
                if (star.starChangeListener != null) {
                    star.starChangeListener.onStarChanged(star);
                }
                return;
            }
            default:
                return;
        }
    }
}
