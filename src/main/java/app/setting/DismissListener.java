/*
 * Dismiss callback whose action depends on type. Types 0 and 1 both clear the list held in target
 * and the selected ids of the FolderPickerAdapter held in data, so the next picker starts with
 * nothing selected. Any other type treats target as a CustomDialogBuilder and data as its
 * EditText.
 */
package app.setting;

import android.content.DialogInterface;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

import app.list.FolderPickerAdapter;
import dialog.CustomDialogBuilder;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final Object data;
    public final int type;

    public DismissListener(int type, Object target, Object data) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        EditText editText;
        switch (type) {
            case 0:
                ((List<?>) target).clear();
                ((FolderPickerAdapter) data).selectedIds.clear();
                break;
            case 1:
                ((List<?>) target).clear();
                ((FolderPickerAdapter) data).selectedIds.clear();
                break;

            default:
                // The builder's text watcher is removed first so it stops reacting to the field
                // after dismissal. Then the builder's custom dismiss listener, if set, receives
                // the same dialog.
                CustomDialogBuilder builder = (CustomDialogBuilder) target;
                editText = (EditText) data;
                TextWatcher textWatcher = builder.textWatcher;
                if (textWatcher != null) {
                    editText.removeTextChangedListener(textWatcher);
                }
                DialogInterface.OnDismissListener onDismissListener = builder.dialogTypeCustomDismissListener;
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                    break;
                }
                break;
        }
    }
}
