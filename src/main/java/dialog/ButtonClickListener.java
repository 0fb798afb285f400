/*
 * Forwards a dialog button click to one of the builder's two listeners, passing along the
 * builder's dialog and a fixed code.
 */
package dialog;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    // 0 dispatches to the cancel listener, anything else to the close listener.
    public final int kind;
    public final CustomDialogBuilder builder;

    public ButtonClickListener(CustomDialogBuilder customDialogBuilder, int kind) {
        this.kind = kind;
        this.builder = customDialogBuilder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        CustomDialogBuilder customDialogBuilder = this.builder;
        switch (i) {
            case 0:
                // The cancel path reports the fixed code -100.
                customDialogBuilder.cancelClickListener.onClick(customDialogBuilder.dialog, -100);
                return;
            default:
                // Any kind other than 0, negative values included, takes the close path and
                // reports -2.
                customDialogBuilder.closeClickListener.onClick(customDialogBuilder.dialog, -2);
                return;
        }
    }
}
