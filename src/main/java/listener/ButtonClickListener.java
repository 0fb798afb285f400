package listener;

import android.content.DialogInterface;
import android.view.View;

import dialog.CustomDialogBuilder;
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
                // With no listener every button only closes the dialog; a listener closes it itself.
                if (listener == null) {
                    if (builder.dialog != null) {
                        builder.dialog.dismiss();
                    }
                    return;
                }
                int id = view.getId();
                if (id == R.id.rightButton) {
                    listener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
                } else if (id == R.id.leftButton) {
                    listener.onClick(builder.dialog, DialogInterface.BUTTON_NEGATIVE);
                } else if (id == R.id.centerButton) {
                    listener.onClick(builder.dialog, DialogInterface.BUTTON_NEUTRAL);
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
