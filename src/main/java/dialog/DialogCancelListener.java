/*
 * Cancel listener configured by an integer type given at construction; onCancel switches on it,
 * with case 0 doing nothing and any other value taking the default branch.
 */
package dialog;

import android.content.DialogInterface;

import app.account.actions.SettingsAdapter;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int type;

    public DialogCancelListener(int type) {
        this.type = type;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (type) {
            case 0:
                break;
            default:
                int iTYPE_DEFAULT = SettingsAdapter.ITEM_TYPE_DEFAULT;
                break;
        }
    }
}
