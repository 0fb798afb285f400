/*
 * Passes a list item click to the builder's list listener, with the clicked position as the second
 * argument. For kinds 0, 1 and 2 it then dismisses the builder's dialog; any other kind leaves the
 * dialog showing.
 */
package dialog;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    // Selects which list variant this listener serves; the default one keeps the dialog open.
    public final int kind;
    public final CustomDialogBuilder builder;

    public ItemClickListener(CustomDialogBuilder customDialogBuilder, int kind) {
        this.kind = kind;
        this.builder = customDialogBuilder;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        int i = this.kind;
        CustomDialogBuilder customDialogBuilder = this.builder;
        switch (i) {
            case 0:
                // The listener runs before the dismissal, so it still sees the dialog open; the
                // three closing kinds all dismiss through dismissQuietly.
                customDialogBuilder.onListClickListener.onClick(customDialogBuilder.dialog, position);
                DialogExtensionsKt.dismissQuietly(customDialogBuilder.dialog);
                return;
            case 1:
                customDialogBuilder.onListClickListener.onClick(customDialogBuilder.dialog, position);
                DialogExtensionsKt.dismissQuietly(customDialogBuilder.dialog);
                return;
            case 2:
                customDialogBuilder.onListClickListener.onClick(customDialogBuilder.dialog, position);
                DialogExtensionsKt.dismissQuietly(customDialogBuilder.dialog);
                return;
            default:
                // Only this default branch skips the dismissal; the position is passed unchanged,
                // and every branch ignores the row id.
                customDialogBuilder.onListClickListener.onClick(customDialogBuilder.dialog, position);
                return;
        }
    }
}
